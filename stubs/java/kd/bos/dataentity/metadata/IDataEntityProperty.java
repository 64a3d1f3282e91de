// Stand-in for the platform: a property of a form's data.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
}
