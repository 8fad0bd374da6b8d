/*
 * Opens a bill form in a given view by copying every argument into a BillShowParameter and handing
 * it to showForm. The arguments are passed through without checks, and showForm comes last so all
 * settings are in place when the form is shown.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 打开页面
 */
public class OpenFormUtil {

    /**
     * 在给定页面中打开单据
     */
    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
                                    Map<String, Object> customParams, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        parameter.setShowType(showType);
        parameter.setCustomParams(customParams);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
