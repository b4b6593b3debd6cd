/*
 * Builds signed request URLs for a weather data web API and maps weather description text to
 * drawable icons. getFinalUrl stamps the current time and calls getInterfaceURL, which assembles
 * the query and signs it through getKey. getKey runs HmacSHA1Encrypt over the URL text with the
 * private key and encodes the result for the query string. The signature covers the full appid,
 * while the returned URL carries only its first six characters. getWeatherTypeResId is a separate
 * lookup that does not touch the URL path.
 */
package com.ixdetro.picasso.util.screenlocker;

import com.ij.tuwwu.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WeatherUtil {
    // 请求范例：
    // http://webapi.weather.com.cn/data/?areaid=123456&type=forecast&date=201303211000&appid=xxxx&key=teRfYnUiop%2Flkj5jHgf8QsrCfJY%3D

    // 秘钥
    private static final String private_key = "YOUR_PRIVATE_KEY";

    private static final String url_header = "http://webapi.weather.com.cn/data/?";

    // 公钥
    private static final String appid = "YOUR_APP_ID";

    private static final String ENCODING = "UTF-8";

    private static final String MAC_NAME = "HmacSHA1";

    private static final BASE64Encoder base64Encoder = new BASE64Encoder();

    /**
     * 使用 HMAC-SHA1 签名方法对对encryptText进行签名
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        // Key and text are both converted with UTF-8 rather than the platform default, so
        // non-ASCII characters sign the same way on every device.
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);

        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return mac.doFinal(text);
    }

    /**
     * 提供请求key值
     */
    public static String getKey(String url, String encryptKey) throws Exception {
        // HMAC-SHA1 yields a 20-byte MAC. It is encoded with BASE64Encoder.encode and then
        // URL-encoded, so characters such as '/', '+' and '=' become %2F, %2B and %3D, as in the
        // key of the request example above.
        byte[] key_bytes = HmacSHA1Encrypt(url, encryptKey);
        new BASE64Encoder();
        return URLEncoder.encode(BASE64Encoder.encode(key_bytes), ENCODING);
    }

    /**
     * 根据地区码(areaid)、数据类型(type)、发布时间(date) 获取对应
     * 请求链接
     */
    public static String getInterfaceURL(String areaid, String type, String date) throws Exception {
        // The query ends with "appid=" and no value, so it is reused twice: once with the full
        // appid appended for signing, and once with the six-character prefix for the returned URL.
        // For areaid 123456, type forecast and date 201303211000, the signed text is the header
        // plus "areaid=123456&type=forecast&date=201303211000&appid=" followed by the full appid.
        String keyurl = url_header + "areaid=" + areaid + "&type=" + type + "&date=" + date
                + "&appid=";
        String key = getKey(keyurl + appid, private_key);
        // Throws StringIndexOutOfBoundsException if appid is shorter than six characters. That
        // exception reaches getFinalUrl, which then returns null.
        String appid6 = appid.substring(0, 6);
        String interfaceURL = keyurl + appid6 + "&key=" + key;
        return interfaceURL;
    }

    public static String getFinalUrl(String areaid,  String typeTemp) {
        // Produces a twelve-digit timestamp down to the minute, in the same shape as
        // date=201303211000 in the request example.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmm");
        String date = simpleDateFormat.format(new Date());

        String type = typeTemp;

        String url = null;
        // Any failure in signing or building the URL is only printed, so callers receive null and
        // must check for it before issuing a request.
        try {
            url = WeatherUtil.getInterfaceURL(areaid,type,date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Exact-text lookup: only 晴, 多云 and 阵雨 have night variants. A range such as 小雨-中雨 takes the
     * icon of its heavier end (w_08, as for 中雨), and unmatched text falls back to the 晴 icon for
     * day or night. A null weatherType throws NullPointerException at the first comparison.
     */
    public static int getWeatherTypeResId(String weatherType, boolean isNight) {
        int resId ;
        if(weatherType.equalsIgnoreCase("晴")){
            resId = isNight?R.drawable.w_00_night:R.drawable.w_00;
        }else if(weatherType.equalsIgnoreCase("多云")){
            resId = isNight?R.drawable.w_01_night:R.drawable.w_01;
        }else if(weatherType.equalsIgnoreCase("阴")){
            resId = R.drawable.w_02;
        }else if(weatherType.equalsIgnoreCase("阵雨")){
            resId = isNight?R.drawable.w_03_night:R.drawable.w_03;
        }else if(weatherType.equalsIgnoreCase("雷阵雨")){
            resId = R.drawable.w_04;
        }else if(weatherType.equalsIgnoreCase("雷阵雨并伴有冰雹")){
            resId = R.drawable.w_05;
        }else if(weatherType.equalsIgnoreCase("雨夹雪")){
            resId = R.drawable.w_06;
        }else if(weatherType.equalsIgnoreCase("小雨")){
            resId = R.drawable.w_07;
        }else if(weatherType.equalsIgnoreCase("中雨")){
            resId = R.drawable.w_08;
        }else if(weatherType.equalsIgnoreCase("大雨")){
            resId = R.drawable.w_09;
        }else if(weatherType.equalsIgnoreCase("暴雨")){
            resId = R.drawable.w_10;
        }else if(weatherType.equalsIgnoreCase("大暴雨")){
            resId = R.drawable.w_11;
        }else if(weatherType.equalsIgnoreCase("特大暴雨")){
            resId = R.drawable.w_11;
        }else if(weatherType.equalsIgnoreCase("阵雪")){
            resId = R.drawable.w_13;
        }else if(weatherType.equalsIgnoreCase("小雪")){
            resId = R.drawable.w_14;
        }else if(weatherType.equalsIgnoreCase("中雪")){
            resId = R.drawable.w_15;
        }else if(weatherType.equalsIgnoreCase("大雪")){
            resId = R.drawable.w_16;
        }else if(weatherType.equalsIgnoreCase("暴雪")){
            resId = R.drawable.w_17;
        }else if(weatherType.equalsIgnoreCase("雾")){
            resId = R.drawable.w_18;
        }else if(weatherType.equalsIgnoreCase("冻雨")){
            resId = R.drawable.w_19;
        }else if(weatherType.equalsIgnoreCase("沙尘暴")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("小雨-中雨")){
            resId = R.drawable.w_08;
        }else if(weatherType.equalsIgnoreCase("中雨-大雨")){
            resId = R.drawable.w_09;
        }else if(weatherType.equalsIgnoreCase("大雨-暴雨")){
            resId = R.drawable.w_10;
        }else if(weatherType.equalsIgnoreCase("暴雨-大暴雨")){
            resId = R.drawable.w_11;
        }else if(weatherType.equalsIgnoreCase("大暴雨-特大暴雨")){
            resId = R.drawable.w_11;
        }else if(weatherType.equalsIgnoreCase("小雪-中雪")){
            resId = R.drawable.w_15;
        }else if(weatherType.equalsIgnoreCase("中雪-大雪")){
            resId = R.drawable.w_16;
        }else if(weatherType.equalsIgnoreCase("大雪-暴雪")){
            resId = R.drawable.w_17;
        }else if(weatherType.equalsIgnoreCase("浮尘")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("扬沙")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("强沙尘暴")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("飑")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("龙卷风")){
            resId = R.drawable.w_20;
        }else if(weatherType.equalsIgnoreCase("弱高吹雪")){
            resId = R.drawable.w_16;
        }else if(weatherType.equalsIgnoreCase("轻霾")){
            resId = R.drawable.w_18;
        }else if(weatherType.equalsIgnoreCase("霾")){
            resId = R.drawable.w_18;
        }else {
            resId = isNight?R.drawable.w_00_night:R.drawable.w_00;
        }
        return resId;
    }
}
