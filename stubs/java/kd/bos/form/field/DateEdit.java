/* Stand-in for the host platform (kd.bos): the edit of a date field with its earliest pickable date. Not the real platform. */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class DateEdit extends Control {

    private Date minDate;

    public DateEdit(String key, IFormView view) {
        super(key, view);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
