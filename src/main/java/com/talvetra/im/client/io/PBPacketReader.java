/*
 * Reads length-prefixed packets from an input stream on a background thread and hands each one to
 * the packet parser on behalf of the connection. Each frame is a four-byte big-endian length read
 * with readInt, followed by that many bytes; a length over 65536 stops the thread. The read loop
 * and the synchronized startup and shutdown methods share the running flag. Any read or parse
 * failure stops the loop and is reported through the connection's onError.
 */
package com.talvetra.im.client.io;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.IPacketParser;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.packet.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PBPacketReader
{
  private static final int MAX_LENGTH = 65536;
  private boolean running;
  private AbsConnection connection = null;
  private IPacketParser packetParser = null;
  private ReadThread readThread = null;
  private InputStream reader = null;
  private Loger loger = AbsConnection.getLogerFactory().newLoger("PBPacketReader");
  
  public PBPacketReader(AbsConnection connection, IPacketParser packetParser)
  {
    this.connection = connection;
    this.packetParser = packetParser;
  }
  
  public synchronized void startup(InputStream stream)
  {
    // Calling startup while running first releases the old thread and stream, so the previous
    // thread is told to stop before a new one starts.
    if (this.running) {
      release();
    }
    this.running = true;
    this.reader = new DataInputStream(stream);
    this.readThread = new ReadThread((DataInputStream)this.reader);
    this.readThread.start();
  }
  
  public void changeReader(InputStream stream)
  {
    if (!isRunning()) {
      startup(stream);
    } else {
      // While running, only the field changes: the ReadThread keeps the stream it was built with,
      // and this new stream is the one that release later closes.
      this.reader = new DataInputStream(stream);
    }
  }
  
  public synchronized void shutdown()
  {
    release();
  }
  
  protected void release()
  {
    this.running = false;
    if (this.readThread != null)
    {
      this.readThread.reading = false;
      try
      {
        this.readThread.interrupt();
      }
      catch (Exception e) {}
    }
    if (this.reader != null)
    {
      try
      {
        // Closing the stream makes a readInt that is blocked in the thread fail, and the loop then
        // ends through its catch branch.
        this.reader.close();
      }
      catch (IOException e) {}
      this.reader = null;
    }
  }
  
  public synchronized boolean isRunning()
  {
    return this.running;
  }
  
  final class ReadThread
    extends Thread
  {
    private boolean reading = true;
    private DataInputStream inputStream = null;
    
    public ReadThread(DataInputStream inputStream)
    {
      this.inputStream = inputStream;
    }
    
    @Override
    public void run()
    {
      while ((this.reading) && (PBPacketReader.this.running)) {
        try
        {
          int length = this.inputStream.readInt();
          if (length > MAX_LENGTH) {
            throw new Exception("reader packet length is so long to read->" + length);
          }
          PBPacketReader.this.loger.i("-------reader packet length : " + length + "-------");
          // A negative length makes this allocation throw and ends the loop, as an oversized
          // length does; a zero length reads nothing, and that frame is skipped below.
          byte[] bytes = new byte[length];
          this.inputStream.readFully(bytes);
          if (bytes.length <= 0) {
            continue;
          }
          ByteBuffer buffer = ByteBuffer.wrap(bytes);
          Packet packet = PBPacketReader.this.packetParser.decodeBuffer(buffer);
          PBPacketReader.this.loger.i("-------reader packet-------" + packet.toString());
          // The receive time is stamped before dispatch; the writer's keep-alive check compares
          // against it to detect a silent link.
          PBPacketReader.this.connection.setLastReceiveTime(System.currentTimeMillis());
          PBPacketReader.this.packetParser.parseMessage(PBPacketReader.this.connection, packet);
          ((Buffer)buffer).clear();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          this.reading = false;
          PBPacketReader.this.connection.onError("packetreader stoped. threadid=" + getId() + ". ", e);
        }
      }
    }
  }
}
