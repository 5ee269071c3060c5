/*
 * Describes one parameter that a target page accepts. It holds the extra key, the class the value
 * is converted to, whether a launch without it is rejected, and whether a value under this key
 * makes the page ask the user to log in first.
 */
package io.influx.library.swaphandle;

import java.io.Serializable;

/**
 * 说明：换啦参数声明
 */
public class SwapDeclareBean implements Serializable {


    private static final long serialVersionUID = 6190942247880507244L;


    // [参数的key]
    private String key;


    // [参数的值的类名]
    private Class valueClass;


    // [是否是必要参数]
    private boolean required = false;


    // [该参数对应的页面是否需要预先检查登陆]
    private boolean needPreLogin = false;


    // <editor-fold desc="初始化">

    public SwapDeclareBean() {
    }

    /**
     * needPreLogin keeps its false default here; only setNeedPreLogin turns it on.
     */
    public SwapDeclareBean(String key, Class valueClass, boolean required) {
        this.key = key;
        this.valueClass = valueClass;
        this.required = required;
    }

    // </editor-fold>


    // <editor-fold desc="get set">

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Class getValueClass() {
        return valueClass;
    }

    public void setValueClass(Class valueClass) {
        this.valueClass = valueClass;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isNeedPreLogin() {
        return needPreLogin;
    }

    public void setNeedPreLogin(boolean needPreLogin) {
        this.needPreLogin = needPreLogin;
    }


    // </editor-fold>

}
