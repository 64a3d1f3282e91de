// Stand-in for the platform: a date-time field.
package kd.bos.form.field;

import java.util.Date;

public class DateTimeEdit extends FieldEdit {

	private Date minDate;
	private Date maxDate;

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	@Override
	public String toString() {
		return String.format("%s %tF %<tT .. %tF %<tT", super.toString(), minDate, maxDate);
	}
}
