// Stand-in for the host platform: what a bill page is opened with.
package kd.bos.bill;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

public class BillShowParameter {
    private String formId;
    private Object pkId;
    private BillOperationStatus status;
    private ShowType showType;
    private Map<String, Object> customParams;
    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getStatus() {
        return status;
    }

    public void setStatus(BillOperationStatus status) {
        this.status = status;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
