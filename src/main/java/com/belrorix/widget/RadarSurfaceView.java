/*
 * Renders an animated radar on a SurfaceView: three rings expand from the center, and up to eight
 * peer avatars sit on a circle around it, each with an orange pie arc that grows toward a progress
 * target. surfaceCreated starts run on ThreadExecutor, and run calls drawFrame back to back while
 * running is set. surfaceChanged must run before peers appear, because it sets the size, the ring
 * radii, the peer positions and the avatars. Callers address peers by string id: activatePeer
 * claims one of the eight fixed slots, setPeerProgress sets its arc target and deactivatePeer
 * frees it. surfaceDestroyed stops the loop and recycles the avatars under the holder lock that
 * drawFrame also takes.
 */
package com.belrorix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.List;

public class RadarSurfaceView
  extends SurfaceView
  implements SurfaceHolder.Callback, Runnable
{
  /**
   * Pixels by which the progress arc extends past the avatar bounds on each side.
   */
  private int arcWidth;
  private int backgroundColor;
  private Context context;
  private int height;
  private int hintTextSize;
  /**
   * Milliseconds of the previous frame; surfaceChanged resets it so the first elapsed value stays
   * small.
   */
  private long lastFrameTime;
  private Paint paint;
  /**
   * Fixed pool of slots filled in init; slots are reused by id and never added or removed.
   */
  private List<DrawPeer> peers = new ArrayList();
  private SurfaceHolder holder;
  /**
   * Read on every loop pass in run; surfaceCreated sets it and surfaceDestroyed clears it.
   */
  private boolean running = false;
  /**
   * Radius of each ring; surfaceChanged staggers the starting values, and a negative value delays
   * when that ring reaches zero.
   */
  private int[] ringRadii = new int[3];
  /**
   * One sixth of the smaller surface side; it sets both the ring spacing and the peer circle
   * radius.
   */
  private int ringStep;
  private int width;
  
  public RadarSurfaceView(Context context)
  {
    super(context);
    init(context);
  }
  
  public RadarSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public RadarSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  /**
   * Shared by every constructor; it registers the surface callback that drives the render loop and
   * creates the eight slots that surfaceChanged later positions.
   */
  private void init(Context context)
  {
    this.context = context;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(2.0F);
    holder = getHolder();
    holder.addCallback(this);
    for (int i = 0; i < 8; i++) {
      peers.add(new DrawPeer());
    }
    backgroundColor = context.getResources().getColor(R.color.app_bg_blue);
    hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.ap_hint_text_size);
    arcWidth = context.getResources().getDimensionPixelSize(R.dimen.ap_arc_width);
  }
  
  private void drawFrame()
  {
    Canvas canvas = null;
    try
    {
      // lockCanvas can return null when the surface is not ready; the frame is then skipped and
      // nothing is posted.
      canvas = holder.lockCanvas(null);
      synchronized (holder)
      {
        if (canvas != null)
        {
          long now = System.currentTimeMillis();
          // elapsed seconds since the last frame, capped at one 60 fps frame
          float elapsed = Math.min((float)(now - lastFrameTime) / 1000.0F, 0.016F);
          lastFrameTime = now;
          // Rings are drawn before peers, so avatars and arcs cover them.
          canvas.drawColor(backgroundColor);
          drawRings(canvas, elapsed);
          drawPeers(canvas, elapsed);
        }
      }
    }
    finally
    {
      // Runs even if drawing throws, so a locked canvas is always posted back.
      if (canvas != null) {
        holder.unlockCanvasAndPost(canvas);
      }
    }
  }
  
  private void drawPeers(Canvas canvas, float elapsed)
  {
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(hintTextSize);
    paint.setTextAlign(Paint.Align.CENTER);
    for (DrawPeer peer : peers)
    {
      if ((peer.active) && (peer.avatar != null))
      {
        int avatarWidth = peer.avatar.getWidth();
        int avatarHeight = peer.avatar.getHeight();
        paint.setColor(0xffff9900);
        if (peer.arcRect == null) {
          // Built on the first draw after surfaceChanged places the peer. It extends arcWidth past
          // the avatar on every side.
          peer.arcRect = new RectF(peer.x - avatarWidth / 2 - arcWidth, peer.y - avatarHeight / 2 - arcWidth, peer.x + avatarWidth / 2 + arcWidth, peer.y + avatarHeight / 2 + arcWidth);
        }
        // The sweep grows by 2 degrees per frame whatever elapsed is; a target of 180 is reached
        // after 90 frames, and an odd target such as 181 ends at 182.
        if (peer.sweepAngle < peer.targetSweep) {
          peer.sweepAngle += 2;
        }
        // Once the sweep reaches 360 the wedge is no longer drawn; below that it is a filled wedge
        // starting at 0 degrees and drawn beneath the avatar.
        if (peer.sweepAngle < 360) {
          canvas.drawArc(peer.arcRect, 0.0F, peer.sweepAngle, true, paint);
        }
        canvas.drawBitmap(peer.avatar, peer.x - avatarWidth / 2, peer.y - avatarHeight / 2, paint);
        paint.setColor(Color.WHITE);
        // The label baseline sits hintTextSize below the avatar's bottom edge.
        canvas.drawText(peer.label, peer.x, peer.y + avatarHeight / 2 + hintTextSize, paint);
      }
    }
  }
  
  private void drawRings(Canvas canvas, float elapsed)
  {
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    for (int i = 0; i < ringRadii.length; i++)
    {
      // The increment is truncated to an int; for example, ringStep 100 and elapsed 0.016 give 1
      // pixel per frame.
      ringRadii[i] += (int)(ringStep * elapsed * 0.9D);
      // A ring wider than half the view restarts at the center.
      if (ringRadii[i] > width / 2) {
        ringRadii[i] = 0;
      }
      // Alpha falls as the ring grows; with width 600, radius 0 gives 204 and radius 300 gives 76.
      paint.setAlpha((int)(255.0F * (0.8F - ringRadii[i] * 1.0F / width)));
      canvas.drawCircle(width / 2, height / 2, ringRadii[i], paint);
    }
  }
  
  // Returns the peer with this id, otherwise the first inactive slot, or null if none is free.
  private DrawPeer findPeer(String id)
  {
    for (DrawPeer peer : peers)
    {
      // id must be non-null.
      if (id.equals(peer.id)) {
        return peer;
      }
    }
    // This second pass runs only when no slot matches, so activating the same id again reuses its
    // slot.
    for (DrawPeer peer : peers)
    {
      if (!peer.active) {
        return peer;
      }
    }
    return null;
  }
  
  /**
   * Resets the arc of an existing or free slot; when all eight slots are active the call does
   * nothing. Position and avatar follow the slot index, not the id.
   */
  public void activatePeer(String label, String id)
  {
    DrawPeer peer = findPeer(id);
    if (peer != null)
    {
      peer.active = true;
      peer.label = label;
      peer.id = id;
      peer.sweepAngle = 0;
      peer.targetSweep = 0;
    }
  }
  
  /**
   * Clearing the id stops later lookups from matching this slot, while its avatar and arc
   * rectangle remain for reuse.
   */
  public void deactivatePeer(String id)
  {
    for (DrawPeer peer : peers)
    {
      if (id.equals(peer.id))
      {
        peer.active = false;
        peer.id = "";
        break;
      }
    }
  }
  
  /**
   * A touch inside an active avatar is consumed with no further action; every other touch goes to
   * the superclass.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    for (DrawPeer peer : peers)
    {
      if ((peer.active) && (peer.avatar != null))
      {
        float dx = peer.x - x;
        float dy = peer.y - y;
        // The hit circle uses half the avatar width only, whatever its height.
        float radius = peer.avatar.getWidth() * 0.5F;
        // consume touches that land inside a peer's avatar circle
        if (dx * dx + dy * dy < radius * radius) {
          return true;
        }
      }
    }
    return super.onTouchEvent(event);
  }
  
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    postInvalidate();
    super.onSizeChanged(w, h, oldw, oldh);
  }
  
  /**
   * No delay between frames; the loop ends after the current frame once running is cleared.
   */
  public void run()
  {
    while (running) {
      drawFrame();
    }
  }
  
  /**
   * Progress above 1.0 is clamped; 0.25 gives a target of 90 degrees, toward which drawPeers
   * animates. An unknown id changes nothing.
   */
  public void setPeerProgress(String id, double progress)
  {
    for (DrawPeer peer : peers)
    {
      if (id.equals(peer.id))
      {
        peer.targetSweep = ((int)(360.0D * Math.min(1.0D, progress)));
        return;
      }
    }
  }
  
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h)
  {
    width = w;
    height = h;
    // For example, 720 by 1280 gives a ringStep of 120.
    ringStep = (Math.min(w, h) / 6);
    for (int i = 0; i < ringRadii.length; i++)
    {
      // With ringStep 120 the rings start at 0, -120 and -240, so they expand one step apart.
      ringRadii[i] = (-i * ringStep);
    }
    int centerX = width / 2;
    int centerY = height / 2;
    // place the eight peers evenly on a circle around the center
    for (int i = 0; i < 8; i++)
    {
      // Slot 0 gets -3π/4 and slot 7 gets π, with 45 degrees between slots; with ringStep 120 the
      // circle radius is about 252 pixels.
      double angle = 2 * Math.PI * (i + 1) / 8.0D - Math.PI;
      DrawPeer peer = peers.get(i);
      peer.x = ((int)(ringStep * 2.1F * Math.cos(angle)) + centerX);
      peer.y = ((int)(ringStep * 2.1F * Math.sin(angle)) + centerY);
      // Avatars are decoded again on each size change, and the null arc rectangle makes drawPeers
      // rebuild it at the new position.
      peer.avatar = BitmapFactory.decodeResource(context.getResources(), GlobalVar.getUserIcon(i + 1));
      peer.arcRect = null;
    }
    lastFrameTime = System.currentTimeMillis();
  }
  
  public void surfaceCreated(SurfaceHolder surfaceHolder)
  {
    // Keeps a second loop from starting while one is still running.
    if (!running)
    {
      running = true;
      ThreadExecutor.submit(this);
    }
  }
  
  public void surfaceDestroyed(SurfaceHolder surfaceHolder)
  {
    running = false;
    // drawFrame draws under the same lock, so no frame is inside drawPeers while the avatars go;
    // cleared, they are skipped until surfaceChanged decodes new ones.
    synchronized (holder)
    {
      for (DrawPeer peer : peers)
      {
        if (peer.avatar != null) {
          peer.avatar.recycle();
          peer.avatar = null;
        }
      }
    }
  }
  
  /**
   * One radar slot: x and y are the avatar center in pixels, and sweepAngle and targetSweep are in
   * degrees.
   */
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
