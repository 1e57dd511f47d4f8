/*
 * Runs one live-play window as a SurfaceView. It paints a grey fill while nothing plays, turns
 * touch flings into timed PTZ commands through NetSDKEngine, saves JPEG snapshots and feeds stream
 * data into a recording file through StreamSaver. The constructor registers the view as its own
 * SurfaceHolder callback and builds the GestureDetector that onTouchEvent forwards every event to.
 * onFling and the CountDownTimer in startTimer share m_bStartPtz, m_iCurrCommand and m_iPTZSpeed,
 * so only one movement runs at a time and it is stopped with the same command. Recording needs
 * saveStreamHead before createRecordFile, because the stored header goes to the saver;
 * writeRecordFile then feeds data until closeRecordFile.
 */
package com.Ixmetia.i7_MVS.RealPlay;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.StreamSaver.StreamSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        GestureDetector.OnGestureListener {
    public int m_iPlayViewNo; // 播放窗口号
    public int m_iNetSDKPlayID; // NetSDK播放句柄
    public long m_lDeviceID; // 设备句柄
    public int m_iChannelNo; // 通道号
    public String m_sChannelName; // 通道名
    public String m_sDeviceName; // 设备名
    /**
     * The constructor defaults this to 1, so a view starts on the sub stream unless a caller
     * changes it.
     */
    public int m_iStreamType; // 码流类型 0=主码流 1=子码流(及低码流 2=分码流
    public boolean m_bGetFocus; // 是否获得焦点
    public boolean m_bPlayViewStatus; // 播放窗口的状态
    public boolean m_bRecordStartStatus; // 手动录像状态
    public boolean m_bAudioStatus; // 音频状态,是否打开
    public boolean mBoolInterComStatus; // 表示双向语音对讲是否开启
    /**
     * Only counts while m_bRecordStartStatus is also true; snatShot then names the picture after
     * the recording file and clears this flag, so it applies to one snapshot only.
     */
    public boolean m_bRecordSnatStart; // 判断抓图应该按手动录像方式处理还是抓图方式处理
    public boolean m_bPTZViewVisibale; // 云台控制的Linearlayout是否可见
    public boolean m_bBrightCfgSOpened; // 图像亮度对话框是否打开
    /**
     * surfaceCreated calls this layout without a null check, so it must be assigned before the
     * surface is created.
     */
    public FrameLayout mPlayViewItemRedBGLayout; // 刷红,表示此窗口正在其上写数据
    public Thread m_PlayThreadHandle; // 绘图线程
    public NetSDKEngine m_oNetSDKEngine; // NetSDKLIB的界面接口操作对象
    public int m_iPTZSpeed; // 云台速度
    /**
     * Set by onFling and cleared by the timer in startTimer; while it is true, further flings are
     * ignored.
     */
    public boolean m_bStartPtz; // 是否正在PTZ转动
    /**
     * Kept in a field so that the timer's stop call repeats the same command that the fling
     * started.
     */
    public int m_iCurrCommand; // 保存当前正在执行的命令
    public boolean m_bSingleTap; // 判断是否单击屏幕
    public boolean m_bDoubleTap; // 判断是否双击屏幕
    /**
     * Wraps the caller's array from saveStreamHead; createRecordFile passes its backing array to
     * the saver as the file header.
     */
    private ByteBuffer m_pHeadBuffer; // 码流头
    StreamSaver m_StreamSaver; // 流录像类
    /**
     * Set by createRecordFile and reused by snatShot, so a snapshot taken during recording shares
     * the video's base name.
     */
    private String m_sRecordFileName; // 录像文件的名字
    private Context m_oContext; // 界面上下文对象
    public SurfaceHolder m_oHolder; // 界面显示对象
    private GestureDetector m_oGestureDetector; // 手势对象
    private MediaPlayer m_omediaPlay; // 播放声音
    private final String TAG = "PlaySurfaceView";

    public GestureDetector getGestureDetector() {
        return m_oGestureDetector;
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs); // 调用父类的构造函数

        this.m_iPlayViewNo = -1; // 播放窗口号
        this.m_iNetSDKPlayID = -1; // NetSDK播放句柄
        this.m_lDeviceID = -1; // 设备句柄
        this.m_iChannelNo = -1; // 通道号
        this.m_sChannelName = null; // 通道名
        this.m_sDeviceName = null; // 设备名
        this.m_iStreamType = 1; // 码流类型 0=主码流 1=子码流(及低码流 2=分码流
        this.m_bGetFocus = false; // 是否获得焦点
        this.m_bPlayViewStatus = false; // 播放窗口的状态
        this.m_bRecordStartStatus = false; // 手动录像状态
        this.m_bAudioStatus = false; // 音频状态,是否打开
        this.mBoolInterComStatus = false; // 表示双向语音对讲是否开启
        this.m_bRecordSnatStart = false; // 判断抓图应该按手动录像方式处理还是抓图方式处理
        this.m_bPTZViewVisibale = false; // 云台控制的Linearlayout是否可见
        this.m_bBrightCfgSOpened = false; // 图像亮度对话框是否打开
        this.mPlayViewItemRedBGLayout = null; // 刷红,表示此窗口正在其上写数据
        this.m_PlayThreadHandle = null; // 绘图线程
        this.m_oNetSDKEngine = null; // NetSDKLIB的界面接口操作对象
        this.m_iPTZSpeed = 0; // 云台速度
        this.m_bStartPtz = false; // 是否正在PTZ转动
        this.m_iCurrCommand = 0; // 保存当前正在执行的命令
        this.m_bSingleTap = false; // 判断是否单击屏幕
        this.m_bDoubleTap = false; // 判断是否双击屏幕
        this.m_pHeadBuffer = null; // 码流头
        this.m_StreamSaver = null; // 流录像类
        this.m_sRecordFileName = null; // 录像文件的名字

        this.m_oContext = null; // 界面上下文对象
        this.m_oHolder = null; // 界面显示对象
        this.m_oGestureDetector = null; // 手势对象
        this.m_omediaPlay = null; // 播放声音

        this.m_oContext = context; // 保存上下文
        // The holder is kept because flashSurfaceView locks its canvas outside the callbacks.
        this.m_oHolder = getHolder(); // 获取显示对象
        this.m_oHolder.addCallback(this); // 添加回调对象

        // Lets the view take focus when touched, so touch events reach onTouchEvent and the
        // gesture detector.
        this.setFocusableInTouchMode(true); // 设为可以获得焦点

        initPlaySurfaceView(); // 初始化类
    }

    /**
     * Releases the snapshot sound player and nulls the field, so mediaPlayer can call this before
     * each new capture and a second call does nothing.
     */
    public void realse() {
        if (m_omediaPlay != null) {
            m_omediaPlay.release();
            m_omediaPlay = null;
        }
    }

    private void initPlaySurfaceView() {
        // 手势对象
        this.m_oGestureDetector = new GestureDetector(this); // 新建一个手势对象
        if (this.m_oGestureDetector == null) {
            Log.e(TAG, "m_oGestureDetector new is null");
        }
    }

    /******************************************************************************
     ** 约束:Surface格式或大小变化时调用，刷屏
     ******************************************************************************/
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Has no visible effect while a stream plays, because flashSurfaceView only paints when
        // m_bPlayViewStatus is false.
        flashSurfaceView(Color.rgb(66, 66, 66)); // 刷屏
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The focused window gets a red border and every other window a black one, drawn on the
        // surrounding layout rather than on the surface.
        if (this.m_bGetFocus)
            this.mPlayViewItemRedBGLayout.setBackgroundColor(Color.RED); // 设置活动窗口边框为红色
        else
            this.mPlayViewItemRedBGLayout.setBackgroundColor(Color.BLACK);
        flashSurfaceView(Color.rgb(66, 66, 66)); // 刷屏
        Log.i(TAG, "+++++++++++++++++++++++surfaceCreated:" + m_iPlayViewNo
                + "++++++++++++++++++++++++++++++");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "----------------------surfaceDestroyed:" + m_iPlayViewNo
                + "-----------------------------");
    }

    /******************************************************************************
     ** 约束:未播放时用指定颜色刷屏
     ******************************************************************************/
    public void flashSurfaceView(int iColorValue) {
        // The fill is skipped while the window plays, so it never draws over live video.
        if (false == this.m_bPlayViewStatus) {
            // lockCanvas can return null when the surface is not ready; the fill is then only
            // logged and skipped.
            Canvas oCanvas = this.m_oHolder.lockCanvas(); // 获得Canvas
            if (oCanvas != null) { // 如过不为空
                oCanvas.drawColor(iColorValue); // 刷屏
                this.m_oHolder.unlockCanvasAndPost(oCanvas); // 将画上去的内容 画出来
            } else {
                Log.e(TAG, "oCanvas is null!");
            }
        }
    }

    public String getPlayChanName() {
        // Returns an empty string while the view is idle; with device "D1" and channel "C2" while
        // playing it gives "D1-C2".
        return (m_bPlayViewStatus ? m_sDeviceName + "-" + m_sChannelName : "");
    }

    /******************************************************************************
     ** 参数:sSDCardDir -- SD卡目录 picData -- 图片数据 length -- 图片长度
     ******************************************************************************/
    public boolean snatShot(byte[] picData, String sSDCardDir, int length) {
        // 生成文件名
        boolean result = false;
        String sfileName = getImageName(this.m_sChannelName, this.m_sDeviceName);
        String sPicPath;
        if (sfileName == null) {
            Log.e(TAG, "snatShot->sfileName is null!");
        } else {
            try {
                // Takes the recording-linked name only when a record-snapshot was requested and a
                // recording is active; otherwise it uses a fresh timestamped name and plays the
                // capture sound.
                if (this.m_bRecordSnatStart && this.m_bRecordStartStatus) // 根据录像流自动生成抓图，录像结束再关闭文件
                {
                    sPicPath = saveMyPic(m_sRecordFileName, sSDCardDir,
                            picData, length);
                    // Cleared before the null check, so even a failed save uses up the request.
                    this.m_bRecordSnatStart = false;
                    if (sPicPath == null) {
                        Log.e(TAG, "snatShot->sPicPath is null! ");
                        return result;
                    }
                } else {
                    sPicPath = saveMyPic(sfileName, sSDCardDir, picData, length);
                    if (sPicPath == null) {
                        Log.e(TAG, "snatShot->sPicPath is null! ");
                        return result;
                    }

                    // 抓图成功后的声音播放处理
                    Thread playSoundThread = new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer();
                        }
                    }, "playSoundThread");
                    if (playSoundThread != null)
                        playSoundThread.start();
                }
                // Reached only when saveMyPic returned a path; any exception it throws skips this
                // and leaves the result false.
                result = true;
            } catch (Exception err) {
                Log.e(TAG, "saveMyBitmap IOException! Err:" + err.toString());
            }
        }
        return result;
    }

    /******************************************************************************
     ** 参数:fileName -- 文件名 sSDCardDir -- sd卡目录 picData -- 图片数据 length
     ** -- 图片长度
     ******************************************************************************/
    public String saveMyPic(String fileName, String sSDCardDir,
                            byte[] picData, int length) throws IOException {
        String picPath;
        File bmpFile; // bmp图片
        FileOutputStream fos = null; // 文件io对象
        // Null or empty data or a null directory gives a null path without touching the file
        // system.
        if (picData != null && picData.length > 0 && sSDCardDir != null) {
            File sdCardDirFile = new File(sSDCardDir);
            if (sdCardDirFile != null && sdCardDirFile.exists() == false)
                sdCardDirFile.mkdirs();
            // The path is plain concatenation, so sSDCardDir must end with a separator, e.g.
            // "/sdcard/pic/" plus "MCU_a_b_..." plus ".jpeg".
            bmpFile = new File(sSDCardDir + fileName + ".jpeg"); // 根据混合的字符串构建文件路径
            try {
                // A failure here is only logged; the FileOutputStream below tries to create the
                // file again and fails with FileNotFoundException if it still cannot.
                bmpFile.createNewFile(); // 尝试创建其相对应的jpg文件,也可以是FileOutputStream构造函数创建文件
            } catch (IOException e) {
                Log.e(TAG, "saveMyBitmap->bmpFile.createNewFile IOException!");
            } // 若创建文件失败

            try {
                fos = new FileOutputStream(bmpFile); // new一个文件输出流，把文件流导入到JPG文件中去

                // Writes the first length bytes. If length exceeds picData.length, the write
                // throws IndexOutOfBoundsException, which is not caught here and reaches
                // snatShot's catch; the finally below closes the file either way.
                fos.write(picData, 0, length); // 写入抓图数据

                fos.flush(); // 把数据写入到文件中去
                fos.close(); // 关闭这个文件

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (fos != null)
                    fos.close();
            }
            // Rebuilds the same string used for bmpFile, so the returned path names the file just
            // written.
            picPath = sSDCardDir + fileName + ".jpeg";
        } else {
            picPath = null;
        }
        return picPath; // 返回完整的文件路径
    }

    public boolean createRecordFile(String sSDCardDir) {
        // 把视频文件存在sSDCardDir目录下，以生成的文件名加.mp4命名
        boolean result = false;
        File imageFile;
        // A new timestamp is taken for each call, so each recording gets its own file name.
        String sfileName = getImageName(this.m_sChannelName, this.m_sDeviceName);

        if (sfileName == null) {
            Log.e(TAG, "createRecordFile->sfileName is null!");
        } else {
            // Stored before the saver starts, so the name is kept even when StartSave fails.
            this.m_sRecordFileName = sfileName;
            imageFile = new File(sSDCardDir);
            if (imageFile != null && imageFile.exists() == false)
                imageFile.mkdirs();
            this.m_StreamSaver = new StreamSaver();
            // Uses the header stored by saveStreamHead with the fixed length 40, so saveStreamHead
            // must have been called first.
            if (this.m_StreamSaver.StartSave(sSDCardDir + sfileName + ".mp4",
                    this.m_pHeadBuffer.array(), 40) == false) {
                // On failure the saver is dropped, so writeRecordFile returns false until a new
                // recording starts.
                this.m_StreamSaver = null;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true even when no recording is open, so callers can close unconditionally.
     */
    public boolean closeRecordFile() {
        if (this.m_StreamSaver != null) {
            this.m_StreamSaver.StopSave();
            this.m_StreamSaver = null;
        }
        return true;
    }

    /**
     * Returns false while no recording is open; otherwise the saver's result is passed through.
     */
    public boolean writeRecordFile(byte[] pDataBuffer, int iDataSize) {
        if (this.m_StreamSaver == null)
            return false;
        return this.m_StreamSaver.InputData(pDataBuffer, iDataSize);
    }

    /******************************************************************************
     ** 文件名命名规则：MCU_通道名_设备名_时间
     ******************************************************************************/
    private String getImageName(String sChannelName, String sDeviceName) {
        String sImageTime; // 图片时间
        Calendar calendar; // 日历实例
        int iYear; // 年
        int iMonth; // 月
        int iDay; // 日
        int iHour; // 小时
        int iMinute; // 分钟
        int iSeconds; // 秒
        int millissecond;
        String imageName;

        // Each call reads the current time, so two calls in the same millisecond give the same
        // name.
        calendar = Calendar.getInstance(); // 获得一个日历的实例

        if (calendar == null) {
            Log.e(TAG, "Calendar.getInstance is fialed!");
            imageName = null;
        } else {
            iYear = calendar.get(Calendar.YEAR); // 获取年
            // Calendar.MONTH counts from zero, so the format call below adds 1.
            iMonth = calendar.get(Calendar.MONTH);
            iDay = calendar.get(Calendar.DAY_OF_MONTH); // 获取当前天数
            iHour = calendar.get(Calendar.HOUR_OF_DAY); // 获取小时
            iMinute = calendar.get(Calendar.MINUTE); // 获取分钟
            iSeconds = calendar.get(Calendar.SECOND); // 秒
            millissecond = calendar.get(Calendar.MILLISECOND);
            // The year is followed by month, day, hour, minute, second and millisecond run
            // together without separators.
            sImageTime = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s", iYear,
                    format(iMonth + 1), format(iDay), format(iHour),
                    format(iMinute), format(iSeconds), format(millissecond));//%1$d为第一个参数
            // String concatenation turns a null channel or device name into the text "null" inside
            // the name.
            imageName = "MCU_" + sChannelName + "_" + sDeviceName + "_"
                    + sImageTime;
        }
        return imageName;
    }

    /******************************************************************************
     ** 约束: 一位数前补0
     ******************************************************************************/
    private String format(int iNum) {
        // Pads only single digits: 5 gives "05", 45 stays "45" and a millisecond of 123 stays
        // "123", so the last field is two or three characters long.
        String text = "" + iNum;
        if (text.length() == 1)
            text = "0" + text;
        return text;
    }

    /******************************************************************************
     ** 约束: 载入MedioPlay,用于抓图成功播放声音
     ******************************************************************************/
    private void mediaPlayer() {
        Log.i(TAG, "mediaPlayer->start paly sound!");
        // The player of the previous capture is released before a new one is made.
        realse();
        // Each capture creates a new player after the old one is released, so overlapping captures
        // do not share one player.
        m_omediaPlay = new MediaPlayer();
        if (m_omediaPlay == null) // 对象是否创建成功
        {
            Log.e(TAG, "omediaPlay is null!");
        } else { // 创建Audio对象
            if (m_omediaPlay.isPlaying()) {
                m_omediaPlay.reset();
            }
            try { // 将要播放的文件关联到raw里面去的声音文件
                // The sound is read from the packaged raw resource through a file descriptor with
                // its offset and length.
                AssetFileDescriptor fd = getResources().openRawResourceFd(
                        R.raw.paizhao);
                m_omediaPlay.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed once setDataSource has taken it, before prepare is
                // called.
                fd.close();

                // prepare blocks until the sound is loaded, which is one reason this runs off the
                // calling thread in snatShot.
                m_omediaPlay.prepare(); // 准备播放
                m_omediaPlay.start(); // 开始播放
            } catch (IllegalArgumentException err) {
                Log.e(TAG, "mediaPlayer is IllegalArgumentException!Err:"
                        + err.toString());
            } catch (IllegalStateException err) {
                Log.e(TAG, "mediaPlayer is IllegalStateException!Err:"
                        + err.toString());
            } catch (IOException err) {
                Log.e(TAG, "mediaPlayer is IllegalArgumentException!Err:"
                        + err.toString());
            }
        }
    }

    /******************************************************************************
     ** 约束: 手势事件入口
     ******************************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch goes to the gesture detector, and its result decides whether the view
        // consumes the event.
        return this.m_oGestureDetector.onTouchEvent(me);
    }

    /******************************************************************************
     ** 约束: 必须要返回true，表示事件被处理了，不然后面的onFling等方法不会调用到来源于 android
     * GestureDetector 类的说明:
     ******************************************************************************/
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /******************************************************************************
     ** 约束: 滑动手势控制云台转动
     ******************************************************************************/
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean bResult = false;

        // A fling only moves the camera when this window has focus, plays video and shows the PTZ
        // controls, no movement is running and the brightness dialog is closed.
        if (this.m_bGetFocus && this.m_bPlayViewStatus
                && this.m_bPTZViewVisibale && !this.m_bStartPtz
                && !this.m_bBrightCfgSOpened) {
            Log.i(TAG, "onFling " + e1.getX() + " " + e2.getX());
            // A direction needs more than 50 pixels of travel and a speed above 100 pixels per
            // second; horizontal moves are checked first, so a drag 80 left and 80 up at velocityX
            // 300 counts as left.
            if ((e1.getX() - e2.getX() > 50)
                    && (Math.abs(velocityX) > 100)) {
                // Fling left
                this.m_iCurrCommand = 23;
                // The third argument is 0 here and 1 in the timer's stop call, using the same
                // command and speed.
                m_oNetSDKEngine.PTZControl(m_iNetSDKPlayID,
                        this.m_iCurrCommand, 0, this.m_iPTZSpeed);
                startTimer();
                this.m_bStartPtz = true;
                bResult = true;
            } else if ((e2.getX() - e1.getX() > 50)
                    && (Math.abs(velocityX) > 100)) {
                // Fling right
                this.m_iCurrCommand = 24;
                m_oNetSDKEngine.PTZControl(m_iNetSDKPlayID,
                        this.m_iCurrCommand, 0, this.m_iPTZSpeed);
                startTimer();
                this.m_bStartPtz = true;
                bResult = true;
            } else if ((e1.getY() - e2.getY() > 50)
                    && (Math.abs(velocityY) > 100)) {
                // Fling up
                this.m_iCurrCommand = 21;
                m_oNetSDKEngine.PTZControl(m_iNetSDKPlayID,
                        this.m_iCurrCommand, 0, this.m_iPTZSpeed);
                startTimer();
                this.m_bStartPtz = true;
                bResult = true;
            } else if ((e2.getY() - e1.getY() > 50)
                    && (Math.abs(velocityY) > 100)) {
                // Fling down
                this.m_iCurrCommand = 22;
                m_oNetSDKEngine.PTZControl(m_iNetSDKPlayID,
                        this.m_iCurrCommand, 0, this.m_iPTZSpeed);
                startTimer();
                this.m_bStartPtz = true;
                bResult = true;
            } else {
                bResult = false;
            }
        }

        return bResult;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Scrolls are consumed without action, so they do not move the camera; only flings do.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /******************************************************************************
     ** 约束: 已经开始旋转，不能继续再转，timeout后停止之前的动作
     ******************************************************************************/
    private void startTimer() {
        // A single one-second countdown; onFinish fires after about 1000 ms and stops the movement
        // that onFling started.
        new CountDownTimer(1000, 1000) { // 倒数的频率

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() { // 计时结束后的操作
                // Reads the fields when the timer ends, so the stop call uses the command stored
                // by the fling that started this timer.
                m_oNetSDKEngine.PTZControl(m_iNetSDKPlayID, m_iCurrCommand, 1,
                        m_iPTZSpeed);
                m_bStartPtz = false;

            }
        }.start(); // 别忘掉

    }

    public boolean saveStreamHead(byte[] pHeadData) { // 固定40字节
        // ByteBuffer.wrap does not copy, so later changes to the caller's array also change the
        // stored header.
        this.m_pHeadBuffer = ByteBuffer.wrap(pHeadData);
        // wrap never returns null, so this reports success for every non-null array; a null array
        // throws instead.
        return this.m_pHeadBuffer != null;
    }

    public byte[] getStreamHead() {
        // Returns the same array that was passed to saveStreamHead, not a copy.
        return (this.m_pHeadBuffer != null ? this.m_pHeadBuffer.array() : null);
    }
}
