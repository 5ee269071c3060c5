/*
 * A serializable key and value; only the three-argument constructor sets valueIsJson, and with no
 * setter a bean built otherwise keeps it false.
 */
package io.influx.library.swaphandle;

import java.io.Serializable;

/**
 * 说明：换啦参数，一个key和它的值；valueIsJson时值是JSON字符串，按目标页面声明的类型解析
 */
public class SwapParamBean implements Serializable {

    private static final long serialVersionUID = -3018475611229473562L;

    private String key;

    private Object value;

    private boolean valueIsJson = false;

    public SwapParamBean() {
    }

    public SwapParamBean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The JSON text is stored as the value itself; the flag may still be passed as false.
     */
    public SwapParamBean(String key, String json, boolean valueIsJson) {
        this.key = key;
        this.value = json;
        this.valueIsJson = valueIsJson;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isValueIsJson() {
        return valueIsJson;
    }
}
