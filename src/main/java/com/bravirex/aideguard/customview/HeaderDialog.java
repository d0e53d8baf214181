/*
 * Dialog for picking a header picture from six preset images, with camera, album and close
 * buttons. onCreate loads headerImgList into the six image views and routes every click to the
 * dialogListener, passing the dialog itself so the receiver can dismiss it. Tapping an image
 * reports its index, 0 to 5, in the same order as headerImgList. Only the close button dismisses
 * the dialog here; camera and album leave it open.
 */
package com.bravirex.aideguard.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.util.Comm;

/**
 * 主要可以設定圖片了
 */
public class HeaderDialog extends Dialog {
    Context context;

    private Button camera, album, close;

    private ImageView h1, h2, h3, h4, h5, h6;


    /**
     * Must hold at least six drawable ids when onCreate runs, since entries 0 to 5 are read.
     */
    private int[] headerImgList = { R.drawable.masterheader1, R.drawable.masterheader2, R.drawable.masterheader3,
                                    R.drawable.masterheader4, R.drawable.masterheader5, R.drawable.masterheader6};

    private dialogListener mlistener;

    public HeaderDialog(Context context) {
        super(context);
        this.context = context;
    }

    public HeaderDialog(Context context, int theme) {
        super(context, theme);
        this.context= context;
    }

    /**
     * 假如之後還要換掉圖片頭，就自己設定進來
     */
    public void setHeaderImgList(int[] headerImgList) {
        // Takes effect only if called before the dialog is first shown, because the images are
        // loaded once in onCreate.
        this.headerImgList = headerImgList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setContentView(R.layout.dialog_header_chooser);
        h1 = (ImageView) findViewById(R.id.h1);
        h2 = (ImageView) findViewById(R.id.h2);
        h3 = (ImageView) findViewById(R.id.h3);
        h4 = (ImageView) findViewById(R.id.h4);
        h5 = (ImageView) findViewById(R.id.h5);
        h6 = (ImageView) findViewById(R.id.h6);

        // Each id is decoded by Comm.readBitMap and set as a bitmap rather than as a resource.
        h1.setImageBitmap(Comm.readBitMap(context, headerImgList[0]));
        h2.setImageBitmap(Comm.readBitMap(context, headerImgList[1]));
        h3.setImageBitmap(Comm.readBitMap(context, headerImgList[2]));
        h4.setImageBitmap(Comm.readBitMap(context, headerImgList[3]));
        h5.setImageBitmap(Comm.readBitMap(context, headerImgList[4]));
        h6.setImageBitmap(Comm.readBitMap(context, headerImgList[5]));

        // All six listeners pass the view id to headerClick, which turns it into an index.
        h1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });
        h2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });
        h3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });
        h4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });
        h5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });
        h6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick(v.getId());
            }
        });

        camera = (Button) findViewById(R.id.camera);
        album = (Button) findViewById(R.id.album);
        close = (Button) findViewById(R.id.close);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) mlistener.cameraBtnClick(HeaderDialog.this);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) mlistener.albumBtnClick(HeaderDialog.this);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so the callback sees it
                // already closing.
                HeaderDialog.this.dismiss();
                if (mlistener != null) mlistener.dialogWillDimiss(HeaderDialog.this);
            }
        });
    }

    private void headerClick(int id) {
        // -1 is kept if the id matches none of the six images.
        int selectHeader = -1;
        switch (id) {
            case R.id.h1:
                selectHeader = 0;
                break;
            case R.id.h2:
                selectHeader = 1;
                break;
            case R.id.h3:
                selectHeader = 2;
                break;
            case R.id.h4:
                selectHeader = 3;
                break;
            case R.id.h5:
                selectHeader = 4;
                break;
            case R.id.h6:
                selectHeader = 5;
                break;
        }
        // Sent even when selectHeader is -1; the dialog stays open.
        if (mlistener != null) mlistener.headerClick(this, selectHeader);
    }


    public void setListener(dialogListener l) {
        this.mlistener = l;
    }

    /**
     * Every callback receives the HeaderDialog instance, which the receiver can dismiss or query.
     */
    public interface dialogListener {
        void headerClick(HeaderDialog obj, int selectHeader);
        void cameraBtnClick(HeaderDialog obj);
        void albumBtnClick(HeaderDialog obj);
        void dialogWillDimiss(HeaderDialog obj);
    }

}
