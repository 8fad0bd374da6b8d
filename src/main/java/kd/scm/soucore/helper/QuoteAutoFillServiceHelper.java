/*
 * Looks up materials of one creating organisation by id, combines the org and id condition with
 * the caller's extra filter, and returns the rows keyed by material id.
 */
package kd.scm.soucore.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报价自动填价
 */
public class QuoteAutoFillServiceHelper {

    /**
     * 组织下给定id的物料，不论启用状态，按物料id映射
     */
    public static Map<Long, DynamicObject> queryCommonMaterialWithOutEnableStatus(Long orgId, Set<Long> materialIds, QFilter qFilter,
                                                                                  String selectProperties) {
        // Both conditions must hold, so ids created under another organisation are left out of the
        // map.
        QFilter filter = new QFilter("id", QCP.in, materialIds).and("createorg", QCP.equals, orgId);
        Map<Long, DynamicObject> materials = new LinkedHashMap<>();
        // id is always selected because the map key is read from it.
        for (DynamicObject material : QueryServiceHelper.query("bd_material", "id," + selectProperties,
            new QFilter[] {filter, qFilter}, null, 0)) {
            // The LinkedHashMap keeps the query's row order.
            materials.put(material.getLong("id"), material);
        }
        return materials;
    }
}
