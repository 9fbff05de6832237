/*
 * Builds a QR code image from a fixed content string with the launcher icon drawn over its centre,
 * and saves it as a JPEG in a folder on external storage when the save button is tapped.
 * createQrCode encodes the content with ZXing's QRCodeWriter, copies the bit matrix into an ARGB
 * bitmap pixel by pixel, and hands it to overlayBitmap for the logo. saveBitmap writes the image
 * under a random UUID name, shows where it went and asks the media scanner to index it. If the
 * write permission is missing, the bitmap waits in pendingBitmap until onRequestPermissionsResult
 * receives the answer for request code 1, then is saved or reported as failed.
 */
package com.meltatec.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltatec.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.UUID;

public class ScanActivity extends AppCompatActivity {

    /**
     * Built once at class load and ends with a slash, so saveBitmap can append a file name
     * directly.
     */
    public static final String saveDir = Environment.getExternalStorageDirectory().getPath() + "/示例二维码/";
    /**
     * Both storage permissions are requested together under request code 1.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The code waiting for the storage permission's answer. */
    public Bitmap pendingBitmap;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes, or answers arriving when no bitmap is waiting, are
        // ignored.
        if (requestCode != 1 || pendingBitmap == null) return;
        // An empty grantResults, as when the request is interrupted, counts as a refusal and shows
        // the failure toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) saveBitmap(pendingBitmap, this);
        else Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
        // Cleared in both cases so a later answer cannot save the same image again.
        pendingBitmap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an 800 by 800 code in UTF-8 at error level "H" with margin "1", black
                // on white, with the launcher icon covering half of each side.
                Bitmap mBitmap = createQrCode("https://pm-test.points.example/#/edit?orgId=15655746189851440001&user_id=15655772576482250001&orgName=%E6%A0%87%E5%87%86%E7%89%881&memberId=15655746946621420001&userId=15655772576482250001&memberNo=2&memberName=%E6%B5%8B%E8%AF%952&packageCode=meritpoint_standard&token=YOUR_TOKEN&unitIds=15675573994901410001&unitNames=%E6%B5%8B%E8%AF%95%E5%8D%95%E4%BD%8D&returnApp=https://wap-test.points.example&hideHeader=1"
                        , 800, 800, "UTF-8", "H", "1"
                        , Color.BLACK, Color.WHITE
                        , BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground),0.5f);
                Bitmap bitmap = Bitmap.createBitmap(mBitmap);
                //保存
                if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 没有授予权限，进行申请
                    // The request is asynchronous: the code waits for the answer, which
                    // onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(ScanActivity.this, permissions, 1);
                    pendingBitmap = bitmap; // saved once the permission is answered
                    return;
                }
                // The permission is already granted, so the image is saved at once.
                saveBitmap(bitmap, ScanActivity.this);
            }
        });
    }

    /**
     * 生成二维码
     *
     * @param content                     需要生成的内容
     * @param widthPix                    图片宽度
     * @param heightPix                   图片高度
     * @param character_set               字符集/字符转码格式 (主要编码格式),支持格式如下：UTF-8、ISO-8859-1等。
     *                                    若要支持中文,character_set要设定为UTF-8。
     * @param error_correction_level      容错级别  (纠错等级),分为4级：
     *                                    "L"：7%的字码可被修正；
     *                                    "M"：15%的字码可被修正；
     *                                    "Q"：25%的字码可被修正；
     *                                    "H"：30%的字码可被修正。
     * @param margin                      空白边距
     * @param color_black                 黑块颜色 | 二维码中黑色部分的颜色设置。
     * @param color_white                 白块颜色 | 二维码中背景颜色的设置。
     * @param logoBitmap                  LOGO Bitmap | Bitmap 类型的 LOGO 图片。
     * @param logoPercent                 LOGO 在二维码中的百分比 | 0 <= logoPercent <= 1,超出范围时取 0.2
     * @return 返回 Bitmap 对象 , 返回结果 null 时表示生成二维码出错
     */
    public static Bitmap createQrCode(String content,
                                      int widthPix,
                                      int heightPix,
                                      String character_set,
                                      String error_correction_level,
                                      String margin,
                                      int color_black,
                                      int color_white,
                                      Bitmap logoBitmap,
                                      float logoPercent) {

        // Null or empty content yields null before any encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            // A hint is added only for a non-empty argument; anything left out uses QRCodeWriter's
            // defaults.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别
            if (!TextUtils.isEmpty(error_correction_level)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
            }
            // 空白边距
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();

            //生成二维码矩阵信息
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * widthPix + x] = color_black;
                    } else {
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);

            // A stride of widthPix matches the row-major order used to fill pixels.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if(logoBitmap != null) {
                // 二维码中间添加logo
                return overlayBitmap(bitmap, logoBitmap, logoPercent);
            } else {
                return bitmap;
            }

        } catch (WriterException e) {
            // An encoding failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把两个位图覆盖合成为一个位图，合并后位图的宽度和高度以第一张bitmap为基准
     *
     * @param backBitmap 在底部的位图
     * @param frontBitmap    盖在上面的位图
     */
    public static Bitmap overlayBitmap(Bitmap backBitmap, Bitmap frontBitmap, float logoPercent) {
        if(backBitmap == null) {
            return null;
        }
        if(frontBitmap == null) {
            return backBitmap;
        }

        // Out-of-range values become 0.2; a value of 0 is accepted and scales the logo to nothing.
        if(logoPercent < 0 || logoPercent > 1) {
            logoPercent = 0.2f;
        }

        int backBitmapWidth = backBitmap.getWidth();
        int backBitmapHeight = backBitmap.getHeight();
        int frontBitmapWidth = frontBitmap.getWidth();
        int frontBitmapHeight = frontBitmap.getHeight();


        // The result has the background's size, and the background is copied in at the origin
        // first.
        Bitmap bitmap = Bitmap.createBitmap(backBitmapWidth, backBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backBitmap, 0, 0, null);
        int midX = backBitmapWidth / 2;
        int midY = backBitmapHeight / 2;

        // Scaling about the centre makes the logo cover logoPercent of each side. For example, a
        // 200 by 200 logo on an 800 by 800 code at 0.5 scales by 2.0, so the logo drawn at (300,
        // 300) ends up covering 200 to 600 on both axes.
        canvas.scale(backBitmapWidth*logoPercent/frontBitmapWidth, backBitmapHeight*logoPercent/frontBitmapHeight, midX, midY);
        // The unscaled logo is placed centred on the midpoint, which the scale above keeps fixed,
        // so it stays centred.
        canvas.drawBitmap(frontBitmap, midX - frontBitmapWidth / 2, midY - frontBitmapHeight / 2, null);

        return bitmap;
    }

    // 生成文件名
    public static String generateFileName() {
        // A random UUID gives each save its own name, so earlier images are not overwritten.
        return UUID.randomUUID().toString();
    }

    //保存bitmap 到相册
    public static void saveBitmap(Bitmap mBitmap, Context context) {
        // The extension matches the JPEG format passed to compress below.
        String type = ".JPEG";
        String fileName = generateFileName()+type;
        //判断外部存储是否已挂载
        String storage = Environment.getExternalStorageState();
        // Saving happens only when external storage is mounted; otherwise the failure toast is
        // shown.
        if (storage.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(saveDir + fileName);
            try {
                // Since each name is new, the file usually does not exist yet; the folder is
                // created on the first save, and the file is created before opening the stream.
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    dir.mkdirs();
                    file.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(file);
                // Writes at the highest JPEG quality, 100, straight into the file stream.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                // The toast is shown only after the write and close succeed. An IOException
                // shows the failure instead and asks for no media scan.
                Toast.makeText(context, "保存成功,位置:" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The media scan runs once the file is written. It uses the same path as file.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + saveDir+fileName)));
        } else {
            // Unmounted storage ends with the same failure message as an IOException, and no media
            // scan is requested.
            Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
