/*
 * Coordinates sync sessions over a connection. run marks the session as syncing and calls
 * startSynchronize, while processPushList sleeps until a push is pending and no sync is active,
 * then starts another sync. One ReentrantLock guards two conditions: syncWaiter for sync progress
 * and pushWaiter for pending pushes. A Timer task enforces a per-sync timeout and counts
 * consecutive timeouts. destroy ends everything by stopping the timer and waking both kinds of
 * waiter.
 */
package com.talvetra.im.client.sync;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.packet.Packet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Synchronizer implements Runnable{

	/**
	 * 同步结束的状态码
	 */
	private final int STATUS_END = -1;
	
	/**
	 * 同步器
	 */
	private final Lock lock = new ReentrantLock();
	
	private final Condition syncWaiter = lock.newCondition();
	private final Condition pushWaiter = lock.newCondition();
	
	private SyncProperties syncProperties = null;
	private SyncNetWorkMonitor netWorkMonitor = null;
	
	private AbsConnection connection = null;
	
	private TimerTask timerTask = null;
	private Timer timer = new Timer();
	
	private boolean hasNewsNoty;
	
	private boolean syncing = false;
	/**
	 * 是否有未执行推送
	 */
	private boolean hasPush=false;

	/**
	 * 如果为true再起一个同步
	 */
	private boolean remained=false;
	
	/**
	 * 销毁
	 */
	private boolean destroyed=false; 
	
	
	private boolean runing=true;
	
	boolean hasSyncData = false;
	
	/**
	 * 连续等待响应超时次数
	 */
	private int syncTimeoutCount=0;//激活时等于0
	
	public Synchronizer(AbsConnection connection,SyncProperties syncProperties){
		this.connection = connection;
		this.syncProperties = syncProperties;
	}
	
	@Override
	public void run() {
		try {
			syncing = true;
			startSynchronize();
		} catch (Exception e) {
			connection.onError("Synchronizer error", e);
		} finally {
			// runing drops to false once run returns, by success or error, and isRuning reports
			// that.
			this.runing=false;
		}
	}
	
	/**
	 * 销毁
	 */
	public void destroy() {
		this.lock.lock();
		try {
			//要把超时释放
			syncTimeoutCount=0;
			this.destroyed=true;
			// Stopping the Timer here means no timeout task fires after destroy.
			this.timeoutListen(STATUS_END);
			this.pushWaiter.signalAll();
			if(this.syncing){
				this.syncing=false;
				this.remained=false;
				this.syncWaiter.signalAll();
			}
		} catch(Exception e){
			
		} finally{
			this.lock.unlock();
		}
	}
	
	/**
	 * 循环处理消息推送
	 */
	protected void processPushList(){
		while (!this.destroyed) {
			this.lock.lock();
			try {
				// Loops to absorb spurious and interrupted wakeups; it leaves only when destroyed,
				// or when no sync is active and a push is pending.
				while(!this.destroyed && (this.syncing || !this.hasPush)){
					try {
						this.pushWaiter.await();
					}catch(Exception e){
					}
				}
				// 如果不是synchronize状态,直接执行推送 
				this.hasPush=false;
			} finally {
				this.lock.unlock();
			}
			
			// startSynchronize runs outside the lock, so other threads can post pushes or call
			// destroy meanwhile.
			if(!this.destroyed){
				this.startSynchronize();
			}
		}
	}
	
	/**
	 * 超时检测同步超时
	 * @param timeout
	 */
	private void timeoutListen(long timeout){
		// Any earlier task is cancelled first, so at most one timeout task is pending.
		if(timerTask !=null){
			timerTask.cancel();
			timerTask=null;
			timer.purge();
		}
		
		if(timeout > 0){
			timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						//阻塞操作并设置同步失败
						lock.lock();
						// Trace of consecutive timeouts: counts 1, 2 and 3 set remained true and
						// syncing false; the fourth sets remained false and leaves syncing true;
						// each case wakes one sync waiter.
						if (syncing){
							syncTimeoutCount++;
							remained=syncTimeoutCount<4;
							syncing= syncTimeoutCount>=4;
							syncWaiter.signal();
						}
						
						lock.unlock();
					} catch (Exception e) {
						connection.onError(" send list version failed ", e);
					}
				}
			};
			timer.schedule(timerTask,timeout);
		} else if( timeout ==STATUS_END && timer != null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}
	
	/**
	 * 设置同步参数对象
	 * @param sp
	 */
	public void setSyncParameter(SyncProperties sp){
		syncProperties = sp;
	}
	
	/**
	 * 设置同步期间的网络监控
	 * @param snw
	 */
	public void setNetWorkMonitor(SyncNetWorkMonitor snw){
		netWorkMonitor = snw;
	}
	
	public SyncNetWorkMonitor getNetWorkMonitor(){
		return netWorkMonitor;
	}
	
	public boolean isRuning(){
		return runing;
	}

	private void sendFinishPacket(long timeout){
	}
/*--------------------------------------消息获取------------------------------------------------------------*/

	public boolean receiveMessage(Packet packet){
		return false;
	}
	
	protected void startSynchronize() {

	}
}
