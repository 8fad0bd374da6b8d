/*
 * Finds the current request user's suppliers with two queries. The first reads the user's
 * business-partner ids from bos_bizpartneruser, and the second reads the bd_supplier rows under
 * those partners. Every public method is a view over querySuppliers and reruns both queries on
 * each call, so results follow the data as it is at call time.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商务伙伴：当前用户所属的供应商
 */
public class BizPartnerUtil {

    /**
     * 当前用户通过商务伙伴关联的供应商id，没有时为空列表
     */
    public static List<Long> getSupplierByUserOfBizPartner() {
        // The map's key order is the supplier query order, so the list keeps that order in a new
        // list the caller may change.
        return new ArrayList<>(getSupplierWithEnableStatusByUserOfBizPartner().keySet());
    }

    /**
     * 当前用户的供应商id及其启用状态（1 为启用）
     */
    public static Map<Long, Integer> getSupplierWithEnableStatusByUserOfBizPartner() {
        return querySuppliers(null);
    }

    /**
     * 当前用户在该创建组织下的供应商id
     */
    public static List<Long> getSupplierByUserAndOrgOfBizPartner(Long orgId) {
        // The organisation condition narrows only the supplier query; the user-to-partner step is
        // the same for every org.
        return new ArrayList<>(querySuppliers(new QFilter("createorg", QCP.equals, orgId)).keySet());
    }

    /**
     * 报价单按当前用户的供应商过滤
     */
    public static QFilter assembleQFilterBizPartner() {
        // A user with no suppliers yields an in-filter over an empty list.
        return new QFilter("supplier", QCP.in, getSupplierByUserOfBizPartner());
    }

    private static Map<Long, Integer> querySuppliers(QFilter supplierFilter) {
        List<Long> bizPartnerIds = new ArrayList<>();
        // The user id comes from the request context, so the result belongs to whoever the request
        // runs as.
        QFilter userFilter = new QFilter("user", QCP.equals, RequestContext.get().getUserId());
        for (DynamicObject link : QueryServiceHelper.query("bos_bizpartneruser", "bizpartner", new QFilter[] {userFilter}, null, 0)) {
            bizPartnerIds.add(link.getLong("bizpartner"));
        }
        QFilter partnerFilter = new QFilter("bizpartner", QCP.in, bizPartnerIds);
        Map<Long, Integer> suppliers = new LinkedHashMap<>();
        // supplierFilter is null when no extra narrowing is wanted, as
        // getSupplierWithEnableStatusByUserOfBizPartner passes.
        for (DynamicObject supplier : QueryServiceHelper.query("bd_supplier", "id,enable",
            new QFilter[] {partnerFilter, supplierFilter}, null, 0)) {
            // The cast keeps the enable value as an int key value, for example 1 for enabled; a
            // repeated supplier id overwrites its entry, so each supplier appears once.
            suppliers.put(supplier.getLong("id"), (int) supplier.getLong("enable"));
        }
        return suppliers;
    }
}
