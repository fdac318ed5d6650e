/*
 * Wraps a packet that expects a reply and lets the caller block until the reply arrives. send
 * registers this object with the connection under the packet's id, sends the packet, then waits,
 * resending after each wait that times out. The connection hands over the reply through
 * matchReceive or aborts the wait through interrupt. Both set a flag under the shared lock and
 * signal the condition that waitResult sleeps on. The Packet accessors all delegate to the wrapped
 * packet.
 */
package com.talvetra.im.client.packet;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.IInterruptable;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.im.client.exception.ResponseTimeoutException;
import com.talvetra.momo.util.encaes.CryptorException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AckPacket <T extends ImPacket>  implements IInterruptable,IMessageHandler,Packet {

	private T msgPacket;//需要发送的数据包
	private T resultPacket;//回复的消息包
	
	/**
	 * Number of timed waits, and so of total sends; waitResult counts it down, so one instance
	 * serves one send.
	 */
	private int retryCount=1;
	/**
	 * Seconds per wait; getResendInterval and setResendInterval read and write this value.
	 */
	private int waitTimeout=30;
	private AbsConnection absConnection;
	
	private boolean resultReturned=false;
	private boolean interrupted=false;
	
	//同步器
	private Lock lock=null;
	private Condition waiter=null;
	
	public AckPacket(AbsConnection connection ,T packet){
		this.msgPacket=packet;
		absConnection=connection;
		lock =new ReentrantLock();
		waiter=lock.newCondition();
	}
	
	public int getResendCount() {
		return retryCount;
	}

	public void setResendCount(int resendCount) {
		this.retryCount = resendCount;
	}

	public int getResendInterval() {
		return waitTimeout;
	}

	public void setResendInterval(int resendInterval) {
		this.waitTimeout = resendInterval;
	}

	public AbsConnection getConnection(){
		return this.absConnection;
	}
	
	public boolean isResultReturned(){
		return resultReturned;
	}
	
	/**
	 * 阻塞发送消息
	 * @return 发送后回复的数据包
	 */
	public T send(){
		try {
			// Registering before sendPacket means a reply that arrives before waitResult starts is
			// still recorded, and the wait loop then ends at once.
			this.absConnection.addInterruptable(this.getId(), this);
			this.absConnection.registerIdHandler(this.getId(), this);
			this.absConnection.sendPacket(this.msgPacket);
			// With retryCount or waitTimeout at 0 or less, the packet is sent once and null is
			// returned without waiting.
			if(!needWait()){
				return null;
			}
			//等待回复消息
			waitResult();
			return resultPacket;
			
		} finally {
			this.absConnection.removeInterruptable(this.getId());
			this.absConnection.removeIdHandler(this.getId());
		}
	}

	/**
	 * 等待数据包返回，超时未返回则重发
	 */
	protected void waitResult(){
		try {
			// Trace with retryCount 3: waits happen while the count reads 3, 2 and 1; the first
			// two timeouts resend and the last does not, so there are three sends before
			// ResponseTimeoutException.
			while (retryCount-- > 0) {
				try {
					//进行同步等待
					lock.lock();
					long timeout=TimeUnit.SECONDS.toNanos(waitTimeout);
					// awaitNanos returns the time left, so a spurious wakeup only waits out the
					// remainder.
					while(!interrupted && !resultReturned &&  timeout > 0){
						timeout=waiter.awaitNanos(timeout);
					}
					
					if(interrupted){
						throw new InterruptedException(msgPacket.toString());
					}
					
					if (resultReturned) {
						break;
					}
					if(retryCount>0){//进行下一次重发
						this.absConnection.sendPacket(msgPacket);
					}
					
				} finally {
					lock.unlock();
				}
			}//end while
			if (!resultReturned) {
				throw new ResponseTimeoutException("response timeout by [ "
						+ msgPacket.toString() + " ]");
			}
		} catch(Throwable e){
			// 原样抛出异常，不做包装
			throw AckPacket.<RuntimeException>sneakyThrow(e);
		}
	}
	
	/**
	 * 接收回复的数据包并唤醒等待线程
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean matchReceive(Packet packet)  {
		this.lock.lock();
		try {
			// The cast is unchecked, so whatever packet the connection routes to this id is taken
			// as the reply.
			this.resultPacket=(T) packet;
			this.resultReturned=true;
			waiter.signal();
		} catch(Exception e){
			
		} finally{
			this.lock.unlock();
		}
		return true;
	}

	public boolean needWait() {
		return retryCount > 0 && waitTimeout > 0;
	}

	@Override
	public void interrupt() {
		this.lock.lock();
		try {
			this.interrupted=true;
			this.waiter.signal();
		} catch(Exception e){
			
		} finally{
			this.lock.unlock();
		}
	}

	public boolean hasBody() throws CryptorException {
		return this.getBody()!=null && this.getBody().length > 0;
	}

	@Override
	public byte[] getBody() throws CryptorException {
		return this.msgPacket.getBody();
	}

	@Override
	public byte[] getData() {
		return this.msgPacket.getData();
	}

	@Override
	public String getId() {
		return this.msgPacket.getId();
	}

	@Override
	public String getPacketType() {
		return this.msgPacket.getPacketType();
	}

	@Override
	public void registerHandler(Object obj, IMessageHandler handler) {
		
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
		throw (E) e;
	}

}
