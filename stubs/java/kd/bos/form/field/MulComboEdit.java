// Stand-in for the platform: a drop-down field of several values.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
