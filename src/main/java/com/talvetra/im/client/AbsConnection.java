/*
 * Abstract base for a client connection: subclasses supply connect, login, sending and state
 * checks, and this class holds the shared parts around them. It keeps response handlers keyed by
 * packet ID and by action, a set of connection listeners, and slots for the packet parser, packet
 * security and authentication factory. connectAndLogin runs connect and then login;
 * lanuchSynchronizer needs a connected state and hands a Synchronizer to a single-thread pool.
 * disconnect tears these down in a fixed order. The log factory and the map of blocked waiters are
 * static, so every connection instance shares them.
 */
package com.talvetra.im.client;

import com.talvetra.im.client.auth.AuthenticationFactory;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.debugger.LogerFactory;
import com.talvetra.im.client.debugger.LogerFactoryImpl;
import com.talvetra.im.client.exception.IMPbException;
import com.talvetra.im.client.packet.Packet;
import com.talvetra.im.client.sync.SyncNetWorkMonitor;
import com.talvetra.im.client.sync.SyncPropertiesFactory;
import com.talvetra.im.client.sync.Synchronizer;
import com.talvetra.momo.util.encaes.CryptorException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * IMPb的连接的抽象类。
 */
public abstract class AbsConnection {

	/* 记录日志 */
	private static LogerFactory logerFactory = new LogerFactoryImpl();

	// 存储注册的阻塞Packet
	private static Map<String, IInterruptable> interruptableMap = new ConcurrentHashMap<String, IInterruptable>();

	/**
	 * 注册的Packet消息请求应答IDs
	 */
	public final Map<String, IMessageHandler> idHandlers = new ConcurrentHashMap<String, IMessageHandler>();
	/**
	 * 注册的 Packet无请求应答消息服务
	 */
	private final Map<String, IMessageHandler> actionHandlers = new ConcurrentHashMap<String, IMessageHandler>();

	/**
	 * The pool has one thread and an unbounded queue, so launched synchronizers run one at a time
	 * in launch order. The core timeout of 1 second lets that thread exit when idle, so no thread
	 * is held between launches.
	 */
	public AbsConnection(ConnectionConfiguration config) {
		this.configuration = config;
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		synchronizerLaunchPool = pool;

	}

	/**
	 * 连接服务器
	 * 
	 * @throws IOException
	 */
	public abstract void connect() throws IOException;

	/**
	 * 
	 * @param username
	 * @param password
	 * @param resource
	 * @throws CryptorException
	 */
	public abstract void login(String username, String password, String resource)
			throws CryptorException;

	/**
	 * 发送消息
	 * @param packet
	 */
	public abstract void sendPacket(Packet packet);

	/**
	 * 发生错误时反馈给用户
	 * 
	 * @param errorMsg
	 * @param throwable
	 */
	public abstract void onError(String errorMsg, Throwable throwable);

	/**
	 * 当压缩状态改变时，压缩算法应当切换到新压缩
	 * 
	 * @throws IOException
	 */
	public abstract void onCompressChanged() throws IOException;

	/**
	 * 判断是否安全连接
	 * 
	 * @return
	 */
	public abstract boolean isSecureConnection();

	/**
	 * 连接是否已建立
	 * 
	 * @return
	 */
	public abstract boolean isConnected();

    /** 数据报文解析类 **/
    private IPacketParser packetParser;

    public IPacketParser getPacketParser() {
		return packetParser;
	}

	public void setPacketParser(IPacketParser packetParser) {
		this.packetParser = packetParser;
	}

	/**
     * 是否压缩
     *
     * @return
     */
    public abstract boolean isUsingCompression();

	/**
	 * 设置日志工厂
	 * 
	 * @param logerFactory
	 */
	public static void setLogerFactory(LogerFactory logerFactory) {
		// Replaces the factory for all connections. Each instance takes its loger from the factory
		// while it is being built, so set this before creating the connections it should cover.
		AbsConnection.logerFactory = logerFactory;
	}

	public static LogerFactory getLogerFactory() {
		return logerFactory;
	}

	/**
	 * Supplies the sync properties and the default network monitor for lanuchSynchronizer.
	 * Replacing it affects only launches made afterwards.
	 */
	private SyncPropertiesFactory syncParameterFactory = new SyncPropertiesFactory();

	public void setSyncPropertiesFactory(SyncPropertiesFactory paramFactory) {
		syncParameterFactory = paramFactory;
	}

	// 配置文件
	protected final ConnectionConfiguration configuration;

	public ConnectionConfiguration getConfiguration() {
		return configuration;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * These are separate from the host and port in the configuration; getHost and getPort return
	 * these fields.
	 */
	private String host;

	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** 数据报文加密类 **/
	private IPacketSecurity packetSecurity = null;


	public IPacketSecurity getPacketSecurity() {
		return packetSecurity;
	}

	public void setPacketSecurity(IPacketSecurity packetSecurity) {
		this.packetSecurity = packetSecurity;
	}

	private AuthenticationFactory authenticationFactory;

	public AuthenticationFactory getAuthenticationFactory() {
		return authenticationFactory;
	}

	public void setAuthenticationFactory(
			AuthenticationFactory authenticationFactory) {
		this.authenticationFactory = authenticationFactory;
	}

	// 连接事件
	private Set<IConnectionEventListener> connectionEventListeners = Collections
			.synchronizedSet(new HashSet<IConnectionEventListener>());

	/**
	 * Returns the live synchronized set, not a copy. Callers should iterate it under its lock or
	 * over an array copy, as disconnect does.
	 */
	public Collection<IConnectionEventListener> getConnectionEventListeners() {
		return connectionEventListeners;
	}

	public void addConnectionEventListener(IConnectionEventListener listener) {
		connectionEventListeners.add(listener);
	}

	public void removeConnectionEventListener(IConnectionEventListener listener) {
		connectionEventListeners.remove(listener);
	}
	
	/**
	 * The map is static, so a key is shared across every connection, and a repeated key replaces
	 * the earlier waiter.
	 */
	public void addInterruptable(String key,
			IInterruptable interruptable) {
		interruptableMap.put(key, interruptable);
	}

	public IInterruptable removeInterruptable(String key) {
		return interruptableMap.remove(key);
	}

	/**
	 * Returns the live action map, so changes made through it are seen by findHandlerByAction.
	 */
	public Map<String, IMessageHandler> getPrefixAdapters() {
		return actionHandlers;
	}

	/**
	 * 注册带有Packet的Id的进行回应的消息处理器
	 * 
	 * @param packetID
	 * @param handler
	 */
	public void registerIdHandler(String packetID, IMessageHandler handler) {
		// ConcurrentHashMap throws NullPointerException on a null ID or handler, and a repeated ID
		// replaces the earlier handler.
		idHandlers.put(packetID, handler);
	}

	/**
	 * 取消并移除IHandler.
	 * 
	 * @param packetID
	 */
	public void removeIdHandler(String packetID) {
		idHandlers.remove(packetID);
	}

	/**
	 * 清除所有注册的服务端返回消息处理器
	 */
	public void clearAllIdHandler() {
		idHandlers.clear();
	}

	/**
	 * 查询是否有已注册ID的服务端消息处理器
	 * 
	 * @param packetID
	 * @return
	 */
	public IMessageHandler findHandlerById(String packetID) {
		return idHandlers.get(packetID);
	}

	/**
	 * 注册不带有Packet的Id回应的消息处理器
	 * 
	 * @param action
	 * @param handler
	 */
	public void registerActionHandler(String action, IMessageHandler handler) {

		actionHandlers.put(action, handler);

	}

	/**
	 * 移除IHandler
	 * 
	 * @param action
	 */
	public void removeActionHandler(String action) {
		actionHandlers.remove(action);
	}

	/**
	 * 查询已注册Action的服务端消息处理器
	 * 
	 * @param action
	 * @return
	 */
	public IMessageHandler findHandlerByAction(String action) {
		return actionHandlers.get(action);
	}

	/**
	 * 清除所有注册的服务端返回消息处理器 清除所有的Prefix监听器 <br/>
	 * 
	 */
	protected void clearActionHandler() {
		actionHandlers.clear();
	}

	/**
	 * 连接服务器，并登录
	 * 
	 * @throws CryptorException
	 * @throws IOException
	 */
	public synchronized void connectAndLogin() throws CryptorException,
			IOException {
		// Synchronized so two threads cannot interleave connect and login on one connection. login
		// runs only if connect returns without throwing.
		connect();
		login();
	}

	public synchronized void connectAndLogin(String username, String password)
			throws CryptorException, IOException {
		connect();
		login(username, password);
	}

	/**
	 * 使用ConnectionConfiguration配置的userName，password登陆
	 * 
	 * @throws CryptorException
	 */
	public void login() throws CryptorException {
		// Reads the credentials and resource from the configuration at call time, so later changes
		// to the configuration take effect here.
		login(configuration.getUsername(), configuration.getPassword(),
				configuration.getResource());

	}

	public void login(String username, String password) throws CryptorException {
		login(username, password, configuration.getResource());
	}

	/**
	 * 弹出同步线程，同步消息
	 * 
	 * @throws IMPbException
	 */
	public void lanuchSynchronizer() throws IMPbException {
		lanuchSynchronizer(this.configuration.getUID());
	}

	/**
	 * 使用UID，拉起同步线程
	 * 
	 * @param uid
	 * @throws IMPbException
	 */
	public void lanuchSynchronizer(String uid) throws IMPbException {
		// Precondition: the connection must be up, otherwise an IMPbException is thrown before any
		// synchronizer state changes.
		if (!isConnected())
			throw new IMPbException("Server not connected");
		SyncNetWorkMonitor networkerMonitor = null;
		// The previous network monitor is kept even when the old synchronizer is not running. Only
		// a running synchronizer is destroyed.
		if (synchronizer != null) {
			networkerMonitor = synchronizer.getNetWorkMonitor();
			if (synchronizer.isRuning()) {
				loger.w("~~~~~~~~~~~~~~~~~synchronizer is runing....");
				synchronizer.destroy();
			}
		}
		synchronizer = new Synchronizer(this,
				syncParameterFactory.getSyncProperties(uid));
		// A monitor taken from the previous synchronizer is reused; the factory default is used
		// only on the first launch.
		if (networkerMonitor != null)
			synchronizer.setNetWorkMonitor(networkerMonitor);
		else
			synchronizer.setNetWorkMonitor(syncParameterFactory
					.getSyncNetWorkMonitor());
		// Queued on the single-thread pool; it starts only after any earlier synchronizer's run
		// has returned.
		synchronizerLaunchPool.execute(synchronizer);

	}

	private ExecutorService synchronizerLaunchPool = null;

	private Synchronizer synchronizer = null;

	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	/**
	 * This field initializer runs while each instance is built, using whichever factory is set at
	 * that moment.
	 */
	private Loger loger = getLogerFactory().newLoger(getClass()
			.getSimpleName());
	
	/**
	 * Zero means nothing has been received yet, or disconnect has reset it.
	 */
	private long lastReceiveTime = 0l;

	public void setLastReceiveTime(long rt) {
		lastReceiveTime = rt;
	}

	public long getLastReceiveTime() {
		return lastReceiveTime;
	}


	/**
	 * 关闭与服务器的连接
	 */
	public void disconnect() {
		// The synchronizer is stopped first so it cannot keep using the connection while security
		// is reset and listeners are told.
		if (getSynchronizer() != null) {
			getSynchronizer().destroy();
		}

		// 如果加密包不等于空
		if (packetSecurity != null) {
			packetSecurity.reset();
		}
		/**
		 * 连接断开，通知侦听器
		 */
		for (IConnectionEventListener connectionListener : getConnectionEventListeners()
				.toArray(new IConnectionEventListener[0])) {
			connectionListener.onConnectionDisconnected();
		}
		// 取消所有阻塞
		for (IInterruptable value : interruptableMap.values()) {
			if (value != null) {
				try {
					value.interrupt();
				} catch (Exception e) {

				}
			}
		}
		lastReceiveTime = 0;
	}

	/**
	 * 判断是否已登录
	 * 
	 * @return
	 */
	public abstract boolean isAuthenticated();

}
