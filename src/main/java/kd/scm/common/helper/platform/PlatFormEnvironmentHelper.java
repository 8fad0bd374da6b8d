/*
 * Answers one platform question from a JVM system property; Boolean.getBoolean is true only when
 * the property's text is "true", in any case.
 */
package kd.scm.common.helper.platform;

/**
 * 平台环境
 */
public class PlatFormEnvironmentHelper {

    /**
     * 是否银河平台：读系统属性 scm.platform.galaxy，未设置时为否
     */
    public static boolean isXKGalaxyPlatForm() {
        return Boolean.getBoolean("scm.platform.galaxy");
    }
}
