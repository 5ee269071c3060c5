package io.influx.library.swaphandle;

import java.util.List;

/**
 * 说明：页面跳转参数声明
 */
public interface SwapDeclare {


    /**
     * 【是否需要登陆】
     * 【会判断某个页面是否需要预先登陆】
     *
     * @return 是否需要
     */
    boolean needPreLogin();


    /**
     * 【声明参数】
     *
     * @return 所有声明参数
     */
    List<SwapDeclareBean> getDeclares();


}
