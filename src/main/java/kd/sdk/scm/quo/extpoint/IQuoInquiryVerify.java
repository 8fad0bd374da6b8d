package kd.sdk.scm.quo.extpoint;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：询价单能否报价的校验，结果以 "succed"（"true"/"false"）和 "message" 写入 returnMap
 */
public interface IQuoInquiryVerify {

    /**
     * 当前用户的供应商能否报价
     */
    void verifyQuote(Map<String, Object> returnMap, DynamicObject inquiryBill);

    /**
     * 给定的供应商能否报价
     */
    void verifyQuote(Map<String, Object> returnMap, DynamicObject inquiryBill, List<Long> supplierIds);
}
