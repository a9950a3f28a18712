package com.allerel;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class DetectThread extends Thread {
    private final BMPUtils bmpUtils;
    private final AlleRelMain alleRelMain;
    private final int type;
    private final int key;

    DetectThread(BMPUtils bmpUtils, AlleRelMain alleRelMain, Rect rect, int key, int type) {
        this.bmpUtils = bmpUtils;
        this.alleRelMain = alleRelMain;
        this.screenRect = new Rect(rect);
        this.key = key;
        this.type = type;
    }

    private Rect screenRect;
    @Override
    public void run() {
        super.run();

        while (true)
        {
            if (bmpUtils.detectOpen)
            {
                int[] dd = new int[4];
                Bitmap bitmap = bmpUtils.getBMP(screenRect,alleRelMain.orientation);
                if (bitmap != null) {
                    for (int i = 0; i < bmpUtils.detectAreas.size(); i++) {
                        Rect rs = bmpUtils.detectAreas.get(i);
                        Bitmap bitmap1 = null;
                        try {
                            bitmap1 = Bitmap.createBitmap(bitmap, rs.left, rs.top, rs.width(), rs.height());
                        } catch (Exception e) {
                            System.out.println(":" + e.getMessage());
                            e.printStackTrace();
                        }
                        if (bitmap1 != null) {
                            int ddddd = bmpUtils.parseLoopCheck(i + 2, bitmap1);
                            if (!bitmap1.isRecycled()) {
                                bitmap1.recycle();
                            }
                            if (i == 0) {
                                if (ddddd > 0 && ddddd < 50) {
                                    i++;
                                }
                                else
                                {
                                    continue;
                                }
                            } else if (i == 1) {
                                if (ddddd == 0) {
                                    i = bmpUtils.detectAreas.size();
                                }
                            } else if (i == 2) {
                                if (ddddd > 0 && ddddd < 50) {
                                    i++;
                                }
                                else
                                {
                                    continue;
                                }
                            } else if (i == 4) {
                                if (ddddd == 0) {
                                    break;
                                }
                            }

                            dd[i / 2] = ddddd;
                            System.out.println("index:" + i + ":" + dd[i / 2]);
                        }
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                alleRelMain.compareBMP(key, type,0,dd[0], dd[1], dd[2], dd[3]);
                System.out.printf("result: %d %d %d %d \n", dd[0], dd[1], dd[2], dd[3]);
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
