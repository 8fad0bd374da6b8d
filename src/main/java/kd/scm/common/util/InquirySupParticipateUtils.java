/*
 * Reads and writes the per-supplier fields of an inquiry's supplier rows: visibility, own
 * deadline, own project status, and the progress status that list rows show.
 */
package kd.scm.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.enums.BizStatusEnum;

/**
 * 询价单供应商分录：可见与参与、截止时间、项目状态
 */
public class InquirySupParticipateUtils {

    /**
     * 供应商分录是否可见并允许参与；本模块自己新增的行没有该标识，视为可见
     */
    public static boolean isShowSelect(DynamicObject row) {
        // Only an explicit false hides a row; a missing flag counts as shown.
        return row.get("canshow") == null || row.getBoolean("canshow");
    }

    public static void setSupEntryDeadLine(DynamicObject row, Date deadLine) {
        row.set("deadline", deadLine);
    }

    public static void setSupProjectStatus(DynamicObject row, BizStatusEnum status) {
        row.set("supplierbizstatus", status.getVal());
    }

    /**
     * 供应商进度写入字段 field：有供应商业务状态时取之，否则取单据业务状态
     */
    public static void setSupProStatus(DynamicObject row, Date deadLine, String field, String supplierbizstatus) {
        // For example, a blank or null supplierbizstatus copies the row's own bizstatus such as
        // "A", while "B" is written as "B".
        row.set(field, StringUtils.isBlank(supplierbizstatus) ? row.getString("bizstatus") : supplierbizstatus);
    }
}
