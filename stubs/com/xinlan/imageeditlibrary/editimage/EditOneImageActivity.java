// Stands in for the image-edit library's editor screen; it hosts the project's own editing panels.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.xinlan.imageeditlibrary.editimage.view.CustomPaintView;
import com.xinlan.imageeditlibrary.editimage.view.FitImageView;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.undo.UndoRedoController;
import app.util.ScreenUtil;
import misazo.capture.screenshot.R;

/**
 * Opens "file_path"; the save button writes the edited image to "extra_output", or to a new
 * output path when none is given.
 */
public class EditOneImageActivity extends AppCompatActivity implements View.OnClickListener {

    public FitImageView mainImage;
    public StickerView stickerView;
    /**
     * 0 main menu, 1 paint, 2 sticker, 3 adjust.
     */
    public int mode;
    public MainMenu mainMenu;
    public CustomPaintView paintView;
    public UndoRedoController undoRedo;
    public Bitmap mainBitmap;
    public String outputPath;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        mainImage = findViewById(R.id.main_image);
        stickerView = findViewById(R.id.sticker_panel);
        paintView = findViewById(R.id.custom_paint_view);
        mainMenu = new MainMenu(this, findViewById(R.id.main_menu));
        undoRedo = new UndoRedoController(this, getWindow().getDecorView());
        findViewById(R.id.save_btn).setOnClickListener(this);
        outputPath = getIntent().getStringExtra("extra_output");
        changeMainBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file_path")), false);
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        undoRedo.release();
        super.onDestroy();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Bitmap getMainBit() {
        return mainBitmap;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Back to the main menu.
     */
    public void backToMain() {
        mainMenu.close();
    }

    /**
     * Makes the bitmap the main one; record keeps the step for undo.
     */
    public void changeMainBitmap(Bitmap bitmap, boolean record) {
        if (record) {
            undoRedo.recordEdit(mainBitmap, bitmap);
        }
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }

    /**
     * A loading dialog showing the string.
     */
    public Dialog getLoadingDialog(Context context, int messageId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The save button: writes the main bitmap as PNG, tells the lists to reload and finishes.
     */
    @Override
    public void onClick(View v) {
        String path = outputPath != null ? outputPath : ScreenUtil.newOutputPath();
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        sendBroadcast(new Intent("com.update.sdcard.data"));
        finish();
    }
}
