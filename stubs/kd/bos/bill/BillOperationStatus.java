// Stand-in for the host platform: the status a bill page opens in.
package kd.bos.bill;

public enum BillOperationStatus {
    /**
     * Only EDIT here; the platform enum also has ADDNEW and VIEW.
     */
    EDIT
}
