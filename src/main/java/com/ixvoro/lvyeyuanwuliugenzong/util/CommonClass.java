/*
 * Static helpers shared across the app, with no instances. Most methods are stateless: input
 * trimming, connectivity, regex checks, date strings built with a fresh SimpleDateFormat per call,
 * decimal division and string formatting. The one piece of shared state is cameraPath.
 * cameraMethod sets it before launching the camera, and FileUtils.getPath returns it when the
 * camera result carries no Uri. getUri and FILE_PROVIDER form the link between the file paths
 * built by getDir and the content Uris other apps receive.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.ixvoro.lvyeyuanwuliugenzong.Appli_Child;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 公共方法：输入框取值、网络状态、格式校验、日期、目录、拍照与图片
 */
public class CommonClass {

    /**
     * FileUtils.getPath compares Uri authorities against this same value, so a Uri built by getUri
     * maps back to a local path.
     */
    static final String FILE_PROVIDER = "com.ixvoro.lvyeyuanwuliugenzong.fileprovider";

    /**
     * 最近一次交给相机的照片路径（相机不回传数据时 FileUtils.getPath 用它）
     */
    static String cameraPath;

    /**
     * 输入框内容（去掉首尾空格）
     */
    public static String getEditText(EditText et) {
        // The EditText must not be null, and surrounding whitespace is removed.
        return et.getText().toString().trim();
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean NetWorkStatus(Context context) {
        // A missing service is treated as no network, not as an error.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 验证手机号码：1 开头，第二位 3 到 9，共 11 位
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // For example, 13812345678 matches. 12812345678 fails on the second digit, and a 10-digit
        // number fails on length.
        return mobiles.matches("[1][3-9]\\d{9}");
    }

    /**
     * 物流码格式校验：8 到 30 位字母或数字
     */
    public static boolean getQRCodeMatches(Context context, String code, boolean showToast) {
        // Null fails. A 7-character code fails and an 8-character one passes, with the whole
        // string matched, so any space or hyphen fails too.
        if (code != null && code.matches("[0-9A-Za-z]{8,30}")) {
            return true;
        }
        if (showToast) {
            ShowDialog.showToast(context, "物流码格式不正确");
        }
        return false;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        // A new SimpleDateFormat each call avoids sharing that non-thread-safe class between
        // threads.
        return format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
    }

    /**
     * 签名用时间戳 yyyyMMddHHmmss
     */
    public static String getDateTime0() {
        return format("yyyyMMddHHmmss", Calendar.getInstance());
    }

    /**
     * 文件名用时间 yyyyMMddHHmmss
     */
    public static String getDateTime2() {
        return format("yyyyMMddHHmmss", Calendar.getInstance());
    }

    /**
     * 今天 yyyy-MM-dd
     */
    public static String getDateTime3() {
        return format("yyyy-MM-dd", Calendar.getInstance());
    }

    /**
     * 今天加 days 天 yyyy-MM-dd（负数为之前）
     */
    public static String getDateTime4(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so the last day of a month plus 1 gives
        // the first day of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format("yyyy-MM-dd", calendar);
    }

    /**
     * 今天加 months 个月 yyyy-MM-dd（负数为之前）
     */
    public static String getDateTime6(int months) {
        Calendar calendar = Calendar.getInstance();
        // Adding months clamps the day: the 31st plus one month becomes the last day of a shorter
        // month.
        calendar.add(Calendar.MONTH, months);
        return format("yyyy-MM-dd", calendar);
    }

    /**
     * 解析 yyyy-MM-dd，解析不了时为今天
     */
    public static Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null or unparseable string throws inside the try. Trailing text after a valid date
            // is ignored by parse.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (Exception e) {
            // Replaced with a fresh instance rather than keeping the first, so the fallback is the
            // time at failure.
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    private static String format(String pattern, Calendar calendar) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * a / b，四舍五入保留 scale 位小数，去掉末尾的 0（例：450/200 → 2.25，400/200 → 2）
     */
    public static String div(double a, double b, int scale) {
        // Double.toString keeps the short decimal form, so 0.1 is 0.1 and not its long binary
        // expansion. A b of 0 throws ArithmeticException.
        BigDecimal result = new BigDecimal(Double.toString(a))
                .divide(new BigDecimal(Double.toString(b)), scale, BigDecimal.ROUND_HALF_UP);
        // toPlainString matters after stripping: 400/2 strips to 2E+2, which prints as "200".
        return result.stripTrailingZeros().toPlainString();
    }

    /**
     * 带颜色的 html 文字，用于 Html.fromHtml
     */
    public static String getColorHtmlText(Context context, int colorRes, String text) {
        int color = context.getResources().getColor(colorRes);
        // The mask drops the alpha byte, leaving six hex digits; opaque red becomes #FF0000.
        return "<font color='" + String.format("#%06X", 0xFFFFFF & color) + "'>" + text + "</font>";
    }

    /**
     * 隐藏手机号中间四位，如 138****5678
     */
    public static String hidePhoneNumber(String phone) {
        // Strings shorter than 7 are returned unchanged, so the head and tail cannot overlap.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 打开拨号界面
     */
    public static void setTelephone(Context context, String tel) {
        // ACTION_DIAL only fills the dialer and needs no call permission. Without a dialer app
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that
            // exception is the result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调用相机拍照，照片保存到 path
     */
    public static void cameraMethod(Activity activity, int requestCode, String path) {
        // Stored before the launch, because the result may come back without data.
        cameraPath = path;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to the file rather than returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, path));
        // Grant flags let the camera app write through the FileProvider Uri on API 24 and above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照图片目录
     */
    public static String getImagePath() {
        return getDir("Image");
    }

    /**
     * 安装包下载目录
     */
    public static String getApkPath() {
        return getDir("Apk");
    }

    /**
     * 保存图片目录
     */
    public static String getTuPianPath() {
        return getDir("TuPian");
    }

    private static String getDir(String name) {
        // 应用专属的外部存储目录（Android 10 起不能在存储根目录下建目录）
        String path = Appli_Child.getInstance().getExternalFilesDir(null).getPath() + File.separator + "Zzhbkj_files"
                + File.separator + name;
        File file = new File(path);
        if (!file.exists()) {
            // Directories are created on first access, so callers can write into the returned path
            // right away.
            file.mkdirs();
        }
        return path;
    }

    /**
     * 文件的 Uri：7.0 及以上用 FileProvider
     */
    public static Uri getUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 图片压缩（长边不超过 1280）后转 JPEG 的 Base64
     */
    public static String getBase64(Context context, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int max = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles until the long side fits. For 4000 px: 4000 > 1280 gives 2, then 2000 > 1280
        // gives 4, and 1000 stops the loop. Powers of two match how the decoder applies
        // inSampleSize.
        while (max / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // An unreadable or missing file decodes to null, and the caller gets "".
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // The bitmap is freed right after compressing, since only the bytes are needed.
        bitmap.recycle();
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 文件扩展名（不带点），没有时为 ""
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        // Only the file name is searched, so dots in directory names are ignored; "a.b.jpg" gives
        // "jpg".
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return name.substring(index + 1);
    }

    /**
     * 用其他应用打开文件（本地路径或 http 地址）
     */
    public static void openFile(String path, Context context) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The prefix test covers both http and https, and those open as web Uris. Everything else
        // is treated as a local path.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : getUri(context, path);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShowDialog.showToast(context, "没有可以打开该文件的应用");
        }
    }
}
