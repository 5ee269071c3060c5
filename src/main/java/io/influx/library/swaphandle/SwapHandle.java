package io.influx.library.swaphandle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxinitial.R;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.ShowWebContentActivity;
import io.influx.library.influxweb.WebParams;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 说明：
 * 【页面换啦】
 * 【处理跳转事件和启动方法】
 */
public class SwapHandle extends BaseActivity implements SwapDeclare {

    /**
     * Set from the launch extra or by startDefaultWebView; startDefaultWebView reuses it and only
     * swaps the url, so any other WebParams settings carried in with the launch reach the web page
     * unchanged.
     */
    private WebParams webViewParams;

    /**
     * Set by commonStart only when this screen is the starter and a login prompt is shown; openUrl
     * then waits for the dialog to be dismissed before finishing instead of finishing at once.
     */
    private BaseWarnLogInDialog loginDialog;

    // <editor-fold desc="生命周期">

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_swap_handle);


        String dataString = getIntent().getDataString();
        // 通过scheme跳转过来的
        if (dataString != null && !dataString.trim().equals(""))
            openUrl(dataString, true);
        // 通过serializable跳转过来的
        else if (getIntent().getExtras().getSerializable(PARAMS_TAG) != null) {
            // Kept in the field so a later startDefaultWebView call reuses this WebParams rather
            // than building a new one.
            webViewParams = (WebParams) getIntent().getExtras().getSerializable(PARAMS_TAG);
            openUrl(webViewParams.getUrl(), true);
        }
    }


    // </editor-fold>


    // <editor-fold desc="inner">


    private Handler handler = new Handler() {

        // Runs on the main thread, where this Handler was created along with the activity, so the
        // toasts, finish and openUrl here are made on that thread.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OK: {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    Boolean needToCheck = (Boolean) map.get("needToCheck");
                    String url = (String) map.get("url");
                    openUrl(url, needToCheck);
                    break;
                }
                // Any exception thrown while probing is reported as a timeout, and the screen
                // closes without opening anything.
                case MSG_TIME_OUT:
                    Toast.makeText(BaseApplication.getInstance(), R.string.timeout,
                            Toast.LENGTH_SHORT).show();
                    SwapHandle.this.finish();
                    break;
                case MSG_NOT_NET:
                    Toast.makeText(BaseApplication.getInstance(), R.string.noconnect,
                            Toast.LENGTH_SHORT).show();
                    SwapHandle.this.finish();
                    break;
            }
        }
    };

    // </editor-fold desc="inner">


    // <editor-fold desc="消息类型">

    private static final int MSG_OK = 1;

    private static final int MSG_TIME_OUT = 2;

    private static final int MSG_NOT_NET = 3;


    // </editor-fold>


    // <editor-fold desc="检查 301 302 页面跳转">

    /**
     * 检查301 302页面跳转
     */
    private void check301_302(final String url) {
        // The network probe runs on a pool thread; its outcome is posted back as a Message because
        // openUrl shows UI and starts activities.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                if (NetRequest.isNetworkConnected(BaseApplication.getInstance())) {
                    try {
                        UrlBuilder dataUrlBuilder = new UrlBuilder(BaseApplication.getInstance());
                        dataUrlBuilder.setRequestUrl(url);
                        String result = NetRequest.isRedirect(dataUrlBuilder);
                        HashMap<String, Object> map = new HashMap<>();
                        // As used here, isRedirect returns an empty string when there is no
                        // redirect and the redirect target otherwise.
                        if (result.equals("")) {
                            map.put("needToCheck", false);
                            map.put("url", url);
                        } else {
                            // 说明是301 302页面
                            map.put("needToCheck", true);
                            map.put("url", result);
                        }

                        msg.obj = map;
                        msg.what = MSG_OK;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = MSG_TIME_OUT;
                        handler.sendMessage(msg);
                    }
                } else {
                    msg.what = MSG_NOT_NET;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    // </editor-fold desc="检查 301 302 页面跳转">


    // <editor-fold desc="处理跳转">

    /**
     * 用url跳转界面
     */
    public void openUrl(String url, boolean needToCheck) {

        // url为空时提示找不到指定页面
        if (url == null) {
            // A null url only shows this toast; control still falls through to the finish logic at
            // the end.
            Toast.makeText(BaseApplication.getInstance(), "找不到指定页面",
                    Toast.LENGTH_LONG).show();
        } else {

            // 如果是本应用scheme开头的，就自己识别自己要跳转的页面
            if (url.startsWith(AppInfo.getInstance(getApplicationContext()).getUrlScheme())) {


                // 解析成功，则跳转到该页面
                Map<String, Object> result = uranusinnerHandle(url);

                // Four is the number of keys uranusinnerHandle puts in every map it returns, even
                // when some values are null, so any non-null result passes. A null result, meaning
                // the link could not be parsed or opened, falls back to the web view.
                if (result != null && result.size() == 4) {

                    String className = (String) result.get(CLASS_NAME);

                    @SuppressWarnings("unchecked")
                    Map<String, Object> map_params = (Map<String, Object>) result.get(MAP_PARAMS);

                    Class targetClass = (Class<?>) result.get(TAGET_CLASS);

                    SwapParamBean[] spbs = (SwapParamBean[]) result.get(TAGET_PARAMS_ARRAY);

                    // 最后判断，主页面，启动主页面的方法不同
                    String mainClassName = BaseInfo.getMainActivityName(BaseApplication.getInstance());
                    // The main activity is not started from here: its parameters are handed to
                    // BaseInfo and every activity in BaseActivity.activityList is finished.
                    if (className.equals(mainClassName)) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> params = (Map<String, Object>) result.get(MAP_PARAMS);
                        BaseInfo.updateMainActivityParams(BaseApplication.getInstance(), params);
                        for (Activity ac : BaseActivity.activityList)
                            ac.finish();
                    } else {

                        // 有参数就启动有参数的页面
                        if (spbs != null)
                            startActivity(SwapHandle.this, targetClass, spbs);
                        else
                            startActivity(SwapHandle.this, targetClass);
                    }
                } else
                    startDefaultWebView(url);
            } else {

                // 如果网址是http://开头的，则验证301和302页面，如果不是开头的，就直接跳转到默认对外的webview
                if (url.startsWith("http://") && needToCheck) {
                    check301_302(url);
                    return;
                } else
                    startDefaultWebView(url);
            }
        }
        // a login dialog that the page asked for shows on this screen, which closes with it
        if (loginDialog != null)
            loginDialog.setOnDismissListener(dialog -> finish());
        else
            finish();
    }


    /**
     * 解析应用内协议
     */
    public static Map<String, Object> uranusinnerHandle(String dataString) {


        // Expects text of the form "<prefix>#<json>" that splits on '#' into exactly two parts.
        // Example: "x#{\"class\":\"A\",\"params\":{\"id\":5}}" gives class "A" and params {id:
        // 5.0}. A second '#' anywhere, including inside the JSON, makes three parts and the result
        // is null. Any exception, such as bad JSON or bad percent-encoding, is printed and also
        // yields null.
        try {

            if (dataString != null && !dataString.equals("")) {

                String[] contents = dataString.split("#");
                if (contents != null && contents.length == 2) {

                    // Parsing into a raw Map makes Gson turn JSON numbers into Double, so {"id":5}
                    // arrives as 5.0; putValue later narrows it to the declared type.
                    Map map = JsonUtils.getGson().fromJson(contents[1], Map.class);
                    if (map != null && map.get("class") != null) {


                        // 类名
                        String className = map.get("class").toString();

                        // 类的类型
                        Class clazz = ExtensionUtils.getClassByName(BaseApplication.getInstance(), className);

                        // 参数
                        Map<String, Object> paramsMap = null;

                        // 数组形式的参数
                        SwapParamBean[] paramsArray = null;

                        // A params value that is not a JSON object is ignored, leaving both
                        // paramsMap and paramsArray null.
                        if (map.get("params") != null) {
                            if (map.get("params") instanceof Map) {
                                paramsMap = (Map) map.get("params");
                                paramsArray = new SwapParamBean[paramsMap.size()];
                                int i = 0;
                                SwapParamBean spb;
                                Set<Map.Entry<String, Object>> entrys = paramsMap.entrySet();
                                for (Map.Entry<String, Object> en : entrys) {

                                    // Nested objects and lists are turned back into JSON text so
                                    // commonStart can rebuild them into the declared class with
                                    // Gson. Strings are URL-decoded, so "a+b" becomes "a b".
                                    // Numbers and booleans are passed as parsed.
                                    if (en.getValue() instanceof Map || en.getValue() instanceof List) {
                                        spb = new SwapParamBean(en.getKey(), URLDecoder.decode(JsonUtils.getGson().toJson(en.getValue()), "utf-8"), true);
                                    } else if (en.getValue() instanceof String) {
                                        spb = new SwapParamBean(en.getKey(), URLDecoder.decode(en.getValue().toString(), "utf-8"));
                                    } else {
                                        spb = new SwapParamBean(en.getKey(), en.getValue());
                                    }
                                    paramsArray[i] = spb;
                                    i++;
                                }
                            }
                        }

                        // A result is returned only when the resolved class can actually be
                        // launched; otherwise the method ends with null.
                        Intent intent = new Intent(BaseApplication.getInstance(), clazz);
                        // 只有能打开的页面，返回数据
                        if (ExtensionUtils.isIntentAvailable(intent)) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put(CLASS_NAME, className);
                            resultMap.put(TAGET_CLASS, clazz);
                            resultMap.put(TAGET_PARAMS_ARRAY, paramsArray);
                            resultMap.put(MAP_PARAMS, paramsMap);
                            return resultMap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * 默认webview打开url
     *
     * @param url url
     */
    private void startDefaultWebView(String url) {

        // Reusing the existing WebParams keeps whatever else came in with the launch extra; only
        // the url is replaced.
        if (webViewParams == null)
            webViewParams = new WebParams(url);
        else
            webViewParams.setUrl(url);

        // Started from the application context, which is not an Activity, so start adds
        // FLAG_ACTIVITY_NEW_TASK.
        SwapParamBean spb = new SwapParamBean(PARAMS_TAG, webViewParams);
        startActivity(BaseApplication.getInstance(), ShowWebContentActivity.class, spb);
    }

    // </editor-fold desc="处理跳转">


    // <editor-fold desc="参数声明">

    @Override
    public boolean needPreLogin() {
        // The router screen itself never requires login, so commonStart starts it directly.
        return false;
    }


    @Override
    public List<SwapDeclareBean> getDeclares() {

        List<SwapDeclareBean> list = new ArrayList<>();
        // An optional WebParams under PARAMS_TAG; onCreate reads it back when there is no data
        // string.
        SwapDeclareBean sdb = new SwapDeclareBean(PARAMS_TAG, WebParams.class, false);
        list.add(sdb);
        return list;
    }

    // </editor-fold desc="参数声明">


    // <editor-fold desc="换啦启动">

    public static final String PARAMS_TAG = "params_tag";


    /**
     * CLASS_NAME, MAP_PARAMS, TAGET_CLASS and TAGET_PARAMS_ARRAY are the four keys of the map
     * uranusinnerHandle returns, which openUrl reads back.
     */
    public static final String CLASS_NAME = "class_name";


    public static final String MAP_PARAMS = "map_params";


    public static final String TAGET_CLASS = "taget_class";


    public static final String TAGET_PARAMS_ARRAY = "taget_params_array";


    /**
     * Context starter
     */
    public static void startActivity(Context starter, Class target, SwapParamBean... paramsArray) {
        // -1 selects a plain start; start treats any code of zero or below the same way.
        commonStart(starter, target, -1, paramsArray);
    }


    public static void startActivity(android.support.v4.app.Fragment starter, Class target, SwapParamBean... paramsArray) {
        commonStart(starter, target, -1, paramsArray);
    }

    public static void startActivity(android.app.Fragment starter, Class target, SwapParamBean... paramsArray) {
        commonStart(starter, target, -1, paramsArray);
    }



    /**
     * Activity starter
     */
    public static void startActivityForResult(final Activity starter, final Class target, int requestCode, SwapParamBean... paramsArray) {
        // The result is delivered to this starter only when requestCode is positive; start throws
        // if the starter is not an Activity or Fragment.
        commonStart(starter, target, requestCode, paramsArray);
    }


    public static void startActivityForResult(android.support.v4.app.Fragment starter, Class target, int requestCode, SwapParamBean... paramsArray) {
        commonStart(starter, target, requestCode, paramsArray);
    }

    public static void startActivityForResult(android.app.Fragment starter, Class target, int requestCode, SwapParamBean... paramsArray) {
        commonStart(starter, target, requestCode, paramsArray);
    }

    /**
     * 通用的启动方式，修改需谨慎
     */
    private static void commonStart(final Object starter, final Class target, final int requestCode, final SwapParamBean... paramsArray) {

        // A Fragment starter lends its host activity as the Context for intents, the login check
        // and dialogs; the Fragment itself is still what start launches from.
        Context mContext;
        if (starter instanceof android.support.v4.app.Fragment) {
            mContext = ((android.support.v4.app.Fragment) starter).getActivity();
        } else if (starter instanceof android.app.Fragment) {
            mContext = ((android.app.Fragment) starter).getActivity();
        } else if (starter instanceof Context) {
            mContext = (Context) starter;
        } else {
            throw new RuntimeException("必须传入一个Context(Activity) 或 Fragment 作为starter");
        }

        // Beans are keyed by their key, so a repeated key keeps only the last one. Keys that the
        // target does not declare are never put on the intent.
        Map<String, SwapParamBean> params = new HashMap<>();
        if (paramsArray != null && paramsArray.length > 0) {
            for (SwapParamBean spb : paramsArray) {
                params.put(spb.getKey(), spb);
            }
        }



        // 构造当前类 来传递参数
        Object obj = null;
        try {
            // The target is instantiated only to ask needPreLogin and getDeclares. If construction
            // fails, obj stays null and the target is started bare, without extras.
            obj = target.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (obj != null && obj instanceof SwapDeclare) {

            SwapDeclare sd = (SwapDeclare) obj;
            // 这个页面需要预先登陆
            if (sd.needPreLogin() && !BaseUser.isLogin(mContext)) {
                final Intent intent;
                // 获取配置的登陆页面
                Class loginClass = ExtensionUtils.getClassByName(mContext, BaseInfo.getLoginActivityName(mContext));
                if (loginClass == null)
                    throw new RuntimeException("找不到登陆页面");
                intent = new Intent(mContext, loginClass);
                final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(mContext);
                dialog.show();
                // Recording the dialog on a SwapHandle starter lets openUrl finish that screen
                // when the dialog is dismissed instead of immediately.
                if (starter instanceof SwapHandle)
                    ((SwapHandle) starter).loginDialog = dialog;
                dialog.setTitle("温馨提示");
                dialog.setContentText("您还没有登录，请先登录。");
                dialog.setCancelText("取消");
                dialog.setDoneText("登录");
                dialog.setDoneOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 启动登陆页面，不带参数
                        start(starter, intent, requestCode);
                        dialog.cancel();
                    }
                });
            } else {
                // 不需要预先登陆，或者已经登陆的页面，直接启动
                final Intent intent = new Intent(mContext, target);

                if (sd.getDeclares() != null && sd.getDeclares().size() > 0) {
                    // 匹配 targetIntent 的参数
                    for (SwapDeclareBean sdb : sd.getDeclares()) {

                        // A required key that is absent, or whose value is null, aborts the
                        // launch. Optional keys that are absent or null are skipped and nothing is
                        // put for them.
                        if (sdb.isRequired() && (params.get(sdb.getKey()) == null || params.get(sdb.getKey()).getValue() == null)) {
                            throw new RuntimeException("缺少必要参数");
                        } else if (params.get(sdb.getKey()) == null || params.get(sdb.getKey()).getValue() == null) {
                            continue;
                        }

                        // 该参数需要预先登陆
                        if (sdb.isNeedPreLogin() && !BaseUser.isLogin(mContext)) {
                            final Intent loginIntent;
                            // 获取配置的登陆页面
                            Class loginClass = ExtensionUtils.getClassByName(mContext, BaseInfo.getLoginActivityName(mContext));

                            if (loginClass == null)
                                throw new RuntimeException("找不到登陆页面");

                            loginIntent = new Intent(mContext, loginClass);
                            final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(mContext);
                            dialog.show();
                            if (starter instanceof SwapHandle)
                                ((SwapHandle) starter).loginDialog = dialog;
                            dialog.setTitle("温馨提示");
                            dialog.setContentText("您还没有登录，请先登录。");
                            dialog.setCancelText("取消");
                            dialog.setDoneText("登录");
                            dialog.setDoneOnclick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 启动登陆页面，不带参数
                                    start(starter, loginIntent, requestCode);
                                    dialog.cancel();
                                }
                            });
                            return;
                        } else {
                            // 不需要预先登陆，则正常赋值
                            SwapParamBean paramValue = params.get(sdb.getKey());

                            Object objValue = paramValue.getValue();

                            // Values flagged as JSON text are parsed by Gson into the declared
                            // class before binding.
                            if (paramValue.isValueIsJson())
                                objValue = JsonUtils.getGson().fromJson((String) paramValue.getValue(), sdb.getValueClass());

                            putValue(intent, sdb.getValueClass(), sdb.getKey(), objValue);
                        }
                    }

                }
                // Reached after every declaration has been checked and bound. A target with no
                // declarations starts with an empty intent.
                start(starter, intent, requestCode);
            }
        } else {
            // Targets that do not implement SwapDeclare are started without any of the passed
            // parameters.
            if (target != null)
                start(starter, new Intent(mContext, target), requestCode);
        }


    }

    /**
     * 开启到下一个页面
     */
    private static void start(final Object starter, final Intent intent, final int requestCode) {
        // Only a positive requestCode starts for a result. A bare Context starter cannot receive
        // results and throws.
        if (requestCode > 0) {

            if (starter instanceof android.support.v4.app.Fragment) {
                ((android.support.v4.app.Fragment) starter).startActivityForResult(intent, requestCode);
            } else if (starter instanceof android.app.Fragment) {
                ((android.app.Fragment) starter).startActivityForResult(intent, requestCode);
            } else if (starter instanceof Activity) {
                ((Activity) starter).startActivityForResult(intent, requestCode);
            } else
                throw new RuntimeException("startActivityForResult 必须传入一个Activity 或 Fragment 作为starter");

        } else {

            if (starter instanceof android.support.v4.app.Fragment) {
                ((android.support.v4.app.Fragment) starter).startActivity(intent);
            } else if (starter instanceof android.app.Fragment) {
                ((android.app.Fragment) starter).startActivity(intent);
            } else if (starter instanceof Activity) {
                ((Activity) starter).startActivity(intent);
            } else if (starter instanceof Context) {
                // Required when the starter is a Context but not an Activity, such as the
                // application instance used by startDefaultWebView.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) starter).startActivity(intent);
            } else
                throw new RuntimeException("必须传入一个Context(Activity) 或 Fragment 作为starter");
        }
    }


    /**
     * 绑定intent参数
     */
    private static void putValue(Intent intent, Class valueClass, String key, Object value) {

        // The order matters: boxed types and String are all Serializable, so they must be matched
        // before the generic Serializable branch. A class that is both Serializable and Parcelable
        // is bound as Serializable. Long, int, short and float narrow through Number, so a Gson
        // value of 5.0 declared as int binds 5.
        if (valueClass == long.class || valueClass == Long.class)
            intent.putExtra(key, ((Number) value).longValue());
        else if (valueClass == int.class || valueClass == Integer.class)
            intent.putExtra(key, ((Number) value).intValue());
        else if (valueClass == short.class || valueClass == Short.class)
            intent.putExtra(key, ((Number) value).shortValue());
        else if (valueClass == double.class || valueClass == Double.class)
            intent.putExtra(key, (Double) value);
        else if (valueClass == float.class || valueClass == Float.class)
            intent.putExtra(key, ((Number) value).floatValue());
        else if (valueClass == boolean.class || valueClass == Boolean.class)
            intent.putExtra(key, (Boolean) value);
        else if (valueClass == String.class)
            intent.putExtra(key, (String) value);
        else if (Serializable.class.isAssignableFrom(valueClass))
            intent.putExtra(key, (Serializable) value);
        else if (Parcelable.class.isAssignableFrom(valueClass))
            intent.putExtra(key, (Parcelable) value);
        else
            throw new RuntimeException("暂时不支持的类型：" + valueClass.getName() + "， 请通知【青松】添加");
    }

    // </editor-fold desc="换啦启动">


}
