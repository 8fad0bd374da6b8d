// Stand-in for the host platform: the page that a caller hands in.
package kd.bos.form;

import kd.bos.bill.BillShowParameter;

public interface IFormView {
    void showForm(BillShowParameter parameter);
}
