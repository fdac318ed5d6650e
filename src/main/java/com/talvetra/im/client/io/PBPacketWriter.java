/*
 * Sends packets over an output stream. Callers queue packets with writePacket, and a WriteThread
 * takes them one at a time, writes each packet's body bytes and flushes after every packet.
 * release clears the queue and enqueues a QuitListPacket, so a thread blocked in take wakes and
 * returns. An optional KeepAliveTask runs on its own thread, queuing ping packets and recording
 * pong replies in lastPingTime. It reports a timeout through the connection when neither pongs nor
 * received data arrive in time, and write failures are reported the same way.
 */
package com.talvetra.im.client.io;

import android.util.Log;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.im.client.IPacketParser;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.packet.Packet;
import com.talvetra.im.client.packet.QuitListPacket;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

public class PBPacketWriter
{
  private boolean running;
  private AbsConnection connection = null;
  private final BlockingQueue<Packet> queue;
  private WriteThread runingThread = null;
  private KeepAliveTask keepAliveTask = null;
  private OutputStream streamWriter = null;
  private IPacketParser packetParser;
  private Loger loger = AbsConnection.getLogerFactory().newLoger("PBPacketWriter");

  /**
   * Time of the last pong, set by KeepAliveTask.matchReceive and read by its timeout check; it
   * stays 0 until the first pong arrives.
   */
  private long lastPingTime = 0L;
  
  public PBPacketWriter(AbsConnection connection, IPacketParser packetParser)
  {
    this.connection = connection;
    this.packetParser = packetParser;
    this.queue = new LinkedBlockingQueue<Packet>();
  }
  
  public synchronized void startup(OutputStream stream)
  {
    if (this.running) {
      release();
    }
    this.running = true;
    this.queue.clear();
    this.streamWriter = new BufferedOutputStream(stream);
    this.runingThread = new WriteThread();
    this.runingThread.start();
  }
  
  public void changeWriter(OutputStream stream)
  {
    // WriteThread reads this field on every write, so later packets go to the new stream; the old
    // stream is not closed here.
    this.streamWriter = new BufferedOutputStream(stream);
  }
  
  public synchronized void shutdown()
  {
    release();
  }
  
  protected void release()
  {
    this.running = false;
    try
    {
      this.queue.clear();
      this.queue.put(new QuitListPacket());
    }
    catch (InterruptedException e) {}
    if (this.runingThread != null)
    {
      this.runingThread.writing = false;
      try
      {
        this.runingThread.interrupt();
      }
      catch (Exception e) {}
      // Because the reference is dropped here, the old thread's finally block no longer sees
      // itself as current and leaves the queue alone.
      this.runingThread = null;
    }
    if (this.streamWriter != null)
    {
      try
      {
        this.streamWriter.close();
      }
      catch (IOException e) {}
      this.streamWriter = null;
    }
    if (this.keepAliveTask != null)
    {
      // The keep-alive thread is not interrupted, so it notices this flag only after its current
      // sleep ends.
      this.keepAliveTask.writing = false;
      this.keepAliveTask = null;
    }
  }
  
  public synchronized boolean isRunning()
  {
    return this.running;
  }
  
  public void writePacket(Packet packet)
  {
    try
    {
      // The queue has no capacity limit, so put does not wait for space; if the thread is
      // interrupted, the error is logged and the packet is not queued.
      this.queue.put(packet);
    }
    catch (InterruptedException e)
    {
      this.loger.e(e);
    }
  }
  
  public synchronized void startKeepAlive()
  {
    this.loger.i("start keepAliver");
    if (this.keepAliveTask != null) {
      this.keepAliveTask.writing = false;
    }
    // A non-positive interval disables keep-alive; any earlier task has already been told to stop
    // above.
    if (this.connection.getConfiguration().getKeepAliveInterval() > 0)
    {
      this.keepAliveTask = new KeepAliveTask(this.connection.getConfiguration().getKeepAliveInterval(), this.connection.getConfiguration().getKeepAliveTimeout());
      this.loger.i("init KeepAliveTask");
      // PONG replies are routed to matchReceive, which refreshes lastPingTime.
      this.connection.registerActionHandler("PONG", this.keepAliveTask);
      
      new Thread(this.keepAliveTask).start();
    }
  }
  
  public class KeepAliveTask
    implements Runnable, IMessageHandler
  {
    private boolean writing = true;
    int interval = 0;
    Packet keepAlivePacket;
    String pingSeqId = "-1";
    int pipoTimeout;
    long lastSendTime = 0L;
    
    public KeepAliveTask(int interval, int pipoTimeout)
    {
      this.interval = interval;
      this.pipoTimeout = pipoTimeout;
      // Resetting the receive time gives the new task a full timeout window before its first
      // check.
      PBPacketWriter.this.connection.setLastReceiveTime(System.currentTimeMillis());
      this.keepAlivePacket = PBPacketWriter.this.packetParser.generatePingPacket();
      PBPacketWriter.this.loger.i("init keepAlivePacket" + this.interval + ":timeOut" + this.pipoTimeout);
    }
    
    @Override
    public boolean matchReceive(Packet packet)
    {
      PBPacketWriter.this.loger.i("----------keepAlivePacket--------pong--------- + id" + packet.getId());
      packet.getId();
      PBPacketWriter.this.lastPingTime = System.currentTimeMillis();
      return true;
    }
    
    @Override
    public void registerHandler(Object o, IMessageHandler handler) {}
    
    @Override
    public void run()
    {
      while ((this.writing) && (PBPacketWriter.this.isRunning()))
      {
        try
        {
          // Interrupts are ignored here; the writing flag checked next is what ends the loop.
          Thread.sleep(this.interval * 1000);
        } catch (InterruptedException e) {}
        if (!this.writing) {
          break;
        }
        // Interval and timeout are read again on each cycle, so configuration changes take effect
        // after the current sleep.
        this.interval = PBPacketWriter.this.connection.getConfiguration().getKeepAliveInterval();
        this.pipoTimeout = PBPacketWriter.this.connection.getConfiguration().getKeepAliveTimeout();
        // Example with timeout 30: 60000 ms without a pong or a received packet raises the error.
        // The loop keeps running after the error, so it repeats on each cycle until data arrives
        // or the writer stops; a receive time of 0 skips this check.
        if ((PBPacketWriter.this.connection.getLastReceiveTime() != 0L) && 
          (System.currentTimeMillis() - Math.max(PBPacketWriter.this.lastPingTime, PBPacketWriter.this.connection.getLastReceiveTime()) >= this.pipoTimeout * 2 * 1000)) {
          PBPacketWriter.this.connection.onError("ping pong timeout", new TimeoutException("pi po timeout"));
        } else if (System.currentTimeMillis() - this.lastSendTime >= this.pipoTimeout * 1000) {
          this.lastSendTime = System.currentTimeMillis();
          this.keepAlivePacket = PBPacketWriter.this.packetParser.generatePingPacket();
          this.pingSeqId = this.keepAlivePacket.getId();
          PBPacketWriter.this.loger.i("----------keepAlivePacket--------ping----id" + this.pingSeqId);
          Log.i("pbPacket","keepAlivePacket--------ping----id:" + this.pingSeqId);
          PBPacketWriter.this.writePacket(this.keepAlivePacket);
        }
      }
    }
  }
  
  final class WriteThread
    extends Thread
  {
    private boolean writing = true;
    private Loger loger = AbsConnection.getLogerFactory().newLoger("PBPacketWriter-" + getId());
    
    private WriteThread() {}
    
    @Override
    public void run()
    {
      try
      {
        while ((this.writing) && (PBPacketWriter.this.running))
        {
          try
          {
            Packet packet = (Packet)PBPacketWriter.this.queue.take();
            // A packet taken after shutdown, like the QuitListPacket sentinel, ends the thread
            // without being written.
            if ((PBPacketWriter.this.running) && (this.writing) && (!(packet instanceof QuitListPacket))) {
              byte[] body = packet.getBody();
              // Packets with a null or empty body are skipped.
              if ((body != null) && (body.length > 0))
              {
                this.loger.d("Writer" + packet.toString() + "--------- data length" + body.length);
                PBPacketWriter.this.streamWriter.write(body);
                PBPacketWriter.this.streamWriter.flush();
              }
            } else {
              return;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A failure after writing was cleared comes from shutdown and ends quietly; otherwise
            // the stream is closed and the error is reported.
            if (!this.writing) {
              return;
            }
            this.writing = false;
            // If closing throws, or the stream was already released, the outer catch reports the
            // error instead.
            PBPacketWriter.this.streamWriter.close();
            if (PBPacketWriter.this.connection != null) {
              PBPacketWriter.this.connection.onError(new StringBuilder("packetwriter stoped. thread id=").append(getId()).append(". ").toString(), e);
            }
          }
        }
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.writing = false;
        if (PBPacketWriter.this.connection != null) {
          PBPacketWriter.this.connection.onError(new StringBuilder("packetwriter stoped. thread id=").append(getId()).append(". ").toString(), e);
        }
      }
      finally
      {
        // Anything still queued is dropped when the current writer thread ends.
        synchronized (PBPacketWriter.this)
        {
          // This check keeps a replaced thread from clearing packets queued for the thread that
          // replaced it.
          if (PBPacketWriter.this.runingThread == this) {
            PBPacketWriter.this.queue.clear();
          }
        }
      }
    }
  }
}
