package com.belrorix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrorix.messager.R;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.ThreadExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renders rings that spread out from the center plus up to eight peer avatars placed around them.
 * The view is its own render loop: it is submitted to ThreadExecutor when the surface is created
 * and stops when the surface is destroyed.
 */
public class RadarSurfaceView
  extends SurfaceView
  implements SurfaceHolder.Callback, Runnable
{
  private int arcWidth;
  private int backgroundColor;
  private Context context;
  private int height;
  private int hintTextSize;
  private long lastFrameTime;
  private Paint paint;
  private List<DrawPeer> peers = new ArrayList();
  private SurfaceHolder holder;
  private boolean running = false;
  private int[] ringRadii = new int[3];
  private int ringStep;
  private int width;
  
  public RadarSurfaceView(Context paramContext)
  {
    super(paramContext);
    init(paramContext);
  }
  
  public RadarSurfaceView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }
  
  public RadarSurfaceView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init(paramContext);
  }
  
  private void init(Context paramContext)
  {
    context = paramContext;
    paint = new Paint(1);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(2.0F);
    holder = getHolder();
    holder.addCallback(this);
    // Exactly eight slots are created because surfaceChanged positions peers 0 to 7 by index.
    for (int i = 0; i < 8; i++) {
      peers.add(new DrawPeer());
    }
    backgroundColor = paramContext.getResources().getColor(R.color.app_bg_blue);
    hintTextSize = paramContext.getResources().getDimensionPixelSize(R.dimen.ap_hint_text_size);
    arcWidth = paramContext.getResources().getDimensionPixelSize(R.dimen.ap_arc_width);
  }
  
  private void drawFrame()
  {
    Canvas localCanvas = null;
    try
    {
      localCanvas = holder.lockCanvas(null);
      synchronized (holder)
      {
        // lockCanvas returns null when the surface is not available; the frame is then skipped and
        // nothing is posted.
        if (localCanvas != null)
        {
          long l1 = System.currentTimeMillis();
          // elapsed seconds since the last frame, capped at one 60 fps frame
          float f = Math.min((float)(l1 - lastFrameTime) / 1000.0F, 0.016F);
          lastFrameTime = l1;
          localCanvas.drawColor(backgroundColor);
          drawRings(localCanvas, f);
          drawPeers(localCanvas, f);
        }
      }
    }
    finally
    {
      // Only a canvas that was actually locked may be unlocked and posted.
      if (localCanvas != null) {
        holder.unlockCanvasAndPost(localCanvas);
      }
    }
  }
  
  private void drawPeers(Canvas paramCanvas, float paramFloat)
  {
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(hintTextSize);
    paint.setTextAlign(Paint.Align.CENTER);
    Iterator localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer = (DrawPeer)localIterator.next();
      if ((localDrawPeer.active) && (localDrawPeer.avatar != null))
      {
        int i = localDrawPeer.avatar.getWidth();
        int j = localDrawPeer.avatar.getHeight();
        paint.setColor(-26368);
        if (localDrawPeer.arcRect == null) {
          // Built on the first draw after surfaceChanged places the peer. It extends arcWidth past
          // the avatar on every side.
          localDrawPeer.arcRect = new RectF(localDrawPeer.x - i / 2 - arcWidth, localDrawPeer.y - j / 2 - arcWidth, localDrawPeer.x + i / 2 + arcWidth, localDrawPeer.y + j / 2 + arcWidth);
        }
        // The sweep grows 2 degrees per frame regardless of elapsed time. Because of the step
        // size, an odd target can be overshot by one degree.
        if (localDrawPeer.sweepAngle < localDrawPeer.targetSweep) {
          localDrawPeer.sweepAngle += 2;
        }
        // A full circle hides the arc, so at progress 1.0 only the avatar and label remain.
        if (localDrawPeer.sweepAngle < 360) {
          paramCanvas.drawArc(localDrawPeer.arcRect, 0.0F, localDrawPeer.sweepAngle, true, paint);
        }
        paramCanvas.drawBitmap(localDrawPeer.avatar, localDrawPeer.x - i / 2, localDrawPeer.y - j / 2, paint);
        paint.setColor(-1);
        paramCanvas.drawText(localDrawPeer.label, localDrawPeer.x, localDrawPeer.y + j / 2 + hintTextSize, paint);
      }
    }
  }
  
  private void drawRings(Canvas paramCanvas, float paramFloat)
  {
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(-1);
    for (int i = 0; i < ringRadii.length; i++)
    {
      int[] arrayOfInt = ringRadii;
      // The increment is truncated to an int; for example, ringStep 100 and f 0.016 give 1 pixel
      // per frame.
      arrayOfInt[i] += (int)(ringStep * paramFloat * 0.9D);
      // A ring that passes half the width restarts at the center.
      if (ringRadii[i] > width / 2) {
        ringRadii[i] = 0;
      }
      // Opacity falls as the ring grows: 0.8 × 255 = 204 at radius 0, about 76 at half the width.
      paint.setAlpha((int)(255.0F * (0.8F - ringRadii[i] * 1.0F / width)));
      paramCanvas.drawCircle(width / 2, height / 2, ringRadii[i], paint);
    }
  }
  
  // Returns the peer with this id, otherwise the first inactive slot, or null if none is free.
  private DrawPeer findPeer(String paramString)
  {
    Iterator localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer2 = (DrawPeer)localIterator.next();
      // paramString must be non-null.
      if (paramString.equals(localDrawPeer2.id)) {
        return localDrawPeer2;
      }
    }
    localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer1 = (DrawPeer)localIterator.next();
      if (!localDrawPeer1.active) {
        return localDrawPeer1;
      }
    }
    return null;
  }
  
  /**
   * Reuses the slot already holding this id, or else takes a free one, and restarts its progress
   * at zero. The call does nothing when all eight slots are busy.
   */
  public void activatePeer(String paramString1, String paramString2)
  {
    DrawPeer localDrawPeer = findPeer(paramString2);
    if (localDrawPeer != null)
    {
      localDrawPeer.active = true;
      localDrawPeer.label = paramString1;
      localDrawPeer.id = paramString2;
      localDrawPeer.sweepAngle = 0;
      localDrawPeer.targetSweep = 0;
    }
  }
  
  /**
   * Clears only the first matching slot; the id is blanked so findPeer no longer matches it by id.
   */
  public void deactivatePeer(String paramString)
  {
    Iterator localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer = (DrawPeer)localIterator.next();
      if (paramString.equals(localDrawPeer.id))
      {
        localDrawPeer.active = false;
        localDrawPeer.id = "";
        break;
      }
    }
  }
  
  /**
   * A touch within half the avatar width of an active peer is consumed without further action
   * here; other touches get the default handling.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    Iterator localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer = (DrawPeer)localIterator.next();
      if ((localDrawPeer.active) && (localDrawPeer.avatar != null))
      {
        float f3 = localDrawPeer.x - f1;
        float f4 = localDrawPeer.y - f2;
        float f5 = localDrawPeer.avatar.getWidth() * 0.5F;
        // consume touches that land inside a peer's avatar circle
        if (f3 * f3 + f4 * f4 < f5 * f5) {
          return true;
        }
      }
    }
    return super.onTouchEvent(paramMotionEvent);
  }
  
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    postInvalidate();
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public void run()
  {
    // There is no sleep between frames; the loop ends once running is set false.
    while (running) {
      drawFrame();
    }
  }
  
  /**
   * Progress is clamped to at most 1.0, so 0.25 gives 90 degrees. The drawn sweep only ever grows,
   * so a lower target does not shrink it.
   */
  public void setPeerProgress(String paramString, double paramDouble)
  {
    Iterator localIterator = peers.iterator();
    while (localIterator.hasNext())
    {
      DrawPeer localDrawPeer = (DrawPeer)localIterator.next();
      if (paramString.equals(localDrawPeer.id))
      {
        localDrawPeer.targetSweep = ((int)(360.0D * Math.min(1.0D, paramDouble)));
        return;
      }
    }
  }
  
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    width = paramInt2;
    height = paramInt3;
    // One sixth of the shorter side; for example, 1080 × 1920 gives 180.
    ringStep = (Math.min(paramInt2, paramInt3) / 6);
    paramInt1 = 0;
    while (paramInt1 < ringRadii.length)
    {
      // Start radii of 0, -step and -2·step make the rings emerge one step apart.
      ringRadii[paramInt1] = (-paramInt1 * ringStep);
      paramInt1 += 1;
    }
    int i = width / 2;
    int j = height / 2;
    // place the eight peers evenly on a circle around the center
    paramInt1 = 0;
    while (paramInt1 < 8)
    {
      // Angle for slot i is (i+1)/8 of a turn minus π, so slot 0 sits at -135° and the slots are
      // 45° apart. At 2.1 × ringStep, a ringStep of 180 puts the peers 378 px from the center.
      double d = 6.283185307179586D * (paramInt1 + 1) / 8.0D - 3.141592653589793D;
      DrawPeer localDrawPeer = (DrawPeer)peers.get(paramInt1);
      localDrawPeer.x = ((int)(ringStep * 2.1F * Math.cos(d)) + i);
      localDrawPeer.y = ((int)(ringStep * 2.1F * Math.sin(d)) + j);
      localDrawPeer.avatar = BitmapFactory.decodeResource(context.getResources(), GlobalVar.getUserIcon(paramInt1 + 1));
      localDrawPeer.arcRect = null;
      paramInt1 += 1;
    }
    lastFrameTime = System.currentTimeMillis();
  }
  
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    // This guard keeps a second render loop from starting if the surface is created again while
    // one is running.
    if (!running)
    {
      running = true;
      ThreadExecutor.submit(this);
    }
  }
  
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    running = false;
    // drawFrame draws under the same lock, so no frame is inside drawPeers while the avatars go;
    // cleared, they are skipped until surfaceChanged decodes new ones.
    synchronized (holder)
    {
      Iterator localIterator = peers.iterator();
      while (localIterator.hasNext())
      {
        DrawPeer localDrawPeer = (DrawPeer)localIterator.next();
        if (localDrawPeer.avatar != null) {
          localDrawPeer.avatar.recycle();
          localDrawPeer.avatar = null;
        }
      }
    }
  }
  
  static class DrawPeer
  {
    Bitmap avatar;
    boolean active = false;
    RectF arcRect;
    String id = "";
    String label = "";
    int x;
    int y;
    int sweepAngle;
    int targetSweep;
  }
}
