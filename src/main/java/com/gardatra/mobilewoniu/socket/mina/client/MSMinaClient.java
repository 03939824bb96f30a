/*
 * Holds one process-wide MINA connection to the MS server and sends its commands over it. connect
 * hands a task to a three-thread pool that builds the connector if needed, blocks until the socket
 * connects, stores the session, sets SDKConstant's connect flag and then writes the register
 * command. reConn starts that path only when no live session exists and no attempt is running, and
 * closeAll writes the unregister command before closing. Every command is a DTO with group code 8
 * and a command code: 1 for register, 2 from responseSSOMessage, 4 for unregister and 8 from
 * responseGameMessage.
 */
package com.gardatra.mobilewoniu.socket.mina.client;

import com.gardatra.mobilewoniu.socket.mina.client.handler.ClientHandleForMsg;
import com.gardatra.mobilewoniu.socket.mina.codec.DTO;
import com.gardatra.mobilewoniu.socket.mina.codec.MSEncoderFactory;
import com.gardatra.mobilewoniu.socket.mina.heart.KeepAliveFilterFactory;
import com.gardatra.mobilewoniu.utils.L;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

/**
 * 客户端的连接类
 */
public class MSMinaClient {

	public SocketConnector connector;
	public IoSession session;
	public ConnectFuture future;
	private static MSMinaClient client;
	/**
	 * Set by synConnection for the length of a blocking connect so reConn does not start another
	 * attempt; cleared on success or in connect's failure handler.
	 */
	private boolean isConnecting;
	private final ExecutorService executor;

	public MSMinaClient() {
		this.connector = null;
		this.isConnecting = false;
		this.session = null;
		// Connect tasks and sendMsg writes share these three threads, so they can run at the same
		// time and finish out of submission order.
		this.executor = Executors.newFixedThreadPool(3);
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers get the same instance.
	 */
	public static synchronized MSMinaClient getClient() {
		if (client == null) {
			client = new MSMinaClient();
		}
		return client;
	}

	/**
	 * 初始化connector
	 */
	private void initConnector() {
		this.connector = new NioSocketConnector();
		connector.getSessionConfig().setSendBufferSize(4096);
		connector.setConnectTimeoutMillis(SDKConstant.getConnectTimeOut());

		// MINA counts this in seconds: after 60 seconds with neither a read nor a write, the
		// session goes idle and the handler's sessionIdle runs.
		connector.getSessionConfig().setBothIdleTime(60);
		connector.getSessionConfig().setKeepAlive(true);
		// A linger of zero makes close reset the socket at once instead of waiting to send unsent
		// data.
		connector.getSessionConfig().setSoLinger(0);
		// add codecFactory
		this.connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new MSEncoderFactory()));
		//set keep alive filter
		KeepAliveFilter aliveFilter = new KeepAliveFilterFactory()
				.createMSKeepAliveFilter();
		// Added after the codec, so incoming bytes are decoded before this filter sees them, and
		// its outgoing messages pass through the encoder.
		this.connector.getFilterChain().addLast("aliveFilter", aliveFilter);
		// set client handler
		ClientHandleForMsg handler = new ClientHandleForMsg(this);
		// The callback is read from SDKConstant only here, so setReceiveMessage must be called
		// before the connector is built; a later change reaches the handler only when a new
		// connector is made.
		handler.setAbstractReceiveMessage(SDKConstant.getReceiveMessage());
		this.connector.setHandler(handler);
	}

	/**
	 * 建立连接
	 */
	private void synConnection() {
		// Reuses the connector only while active and not disposed; before first use or after
		// dispose a new one is built, and an inactive one is disposed before it is replaced.
		if (this.connector == null || (!this.connector.isActive()) || this.connector.isDisposing()) {
			if (this.connector != null)
				this.connector.dispose();
			initConnector();
		}
		this.isConnecting = true;
		// Host and port are read from SDKConstant on each attempt, so a changed address takes
		// effect on the next connect.
		this.future = this.connector.connect(new InetSocketAddress(SDKConstant.getHostName(),
				SDKConstant.getPort()));

		this.future.awaitUninterruptibly(); // 等待连接创建完成
		// If the attempt failed or ran past connectTimeOut milliseconds, getSession throws; the
		// two lines below are then skipped, and connect's catch block resets isConnecting and the
		// flag.
		this.session = this.future.getSession();
		SDKConstant.setConnectOK(new AtomicBoolean(true));// 设置连接状态为true
		this.isConnecting = false;
	}

	/**
	 * 建立连接
	 */
	public void connect() {
		// Callers learn the outcome only through SDKConstant.getConnectOK.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synConnection();
					// Runs only if synConnection returned normally, so a session exists to write
					// to.
					register();
				} catch (Exception e) {
					e.printStackTrace();
					isConnecting = false;
					SDKConstant.setConnectOK(new AtomicBoolean(false));// 设置连接状态为false
				}

			}
		});
	}

	/**
	 * 根据参数的状态决定是否需要重连
	 */
	public synchronized void reConn() {
		L.i("session start reconnect");
		// A live session only sets the flag back to true, and no new attempt is made.
		if (isConnected()) {
			SDKConstant.setConnectOK(new AtomicBoolean(true));
			L.i("session has connected,do not need to reconnect!");
			return;
		}
		if (this.isConnecting) {
			L.i("session is connectting,please wait...");
			return;
		}
		connect();
	}

	/**
	 * 连接状态
	 */
	private boolean isConnected() {
		// All conditions must hold: session and connector exist, the session reports connected
		// with a remote address, and the last connect future succeeded. future is non-null
		// whenever session is, because synConnection sets both.
		return (this.session != null) && (this.connector != null)
				&& (this.session.isConnected())
				&& (this.session.getRemoteAddress() != null)
				&& (this.future.isConnected());
	}

	public void setAttribute(Object key, Object value) {
		// Needs a session, so it works only after a connect has completed.
		this.session.setAttribute(key, value);
	}

	/**
	 * 发送消息
	 * 
	 * @param reqDTO
	 */
	void sendMsg(final DTO reqDTO) {
		// The write runs on a pool thread and uses whichever session is current when the task
		// runs.
		executor.execute(new Runnable() {
			public void run() {
				session.write(reqDTO);
			}
		});
	}

	/**
	 * 关闭连接并销毁
	 */
	public void closeAll() {
		try {
			// Unregister is written before closing; close(false) lets queued writes flush first.
			// With no session yet, such as after a failed connect, only the connector is disposed.
			unRegister();// 发送注销命令
			if (this.session != null)
				this.session.close(false);
			this.connector.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SocketConnector getConnector() {
		return connector;
	}

	public IoSession getSession() {
		return session;
	}

	/**
	 * 注册命令
	 */
	private void register() {
		try {
			// The body comes from SDKConstant, so appID and clientId must be set first; failures
			// are only printed, and the session stays open.
			String registerData = SDKConstant.assemblyRegisterData();
			DTO dto = new DTO();
			dto.setGroupCode((byte) 8);
			dto.setCmdCode((byte) 1);
			dto.setBody(registerData);
			session.write(dto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送注销命令
	 */
	private void unRegister() {
		try {
			String unRegisterData = SDKConstant.assemblyUnRegisterData();
			DTO dto = new DTO();
			dto.setGroupCode((byte) 8);
			// Command 4 unregisters with the same app and client ids that were used for
			// registration.
			dto.setCmdCode((byte) 4);
			dto.setBody(unRegisterData);
			session.write(dto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回MS的消息结果，客户端收到MS的复杂事件响应消息后，需要调用此方法返回服务器
	 * 
	 * @param messageID
	 * @param applicationIDs
	 */
	public void responseSSOMessage(String messageID, String applicationIDs) {
		try {
			StringBuilder responseData = new StringBuilder();
			// Values are placed between the quotes as given: messageID m1 and applicationIDs a,b
			// give {"MESSAGEID":"m1","APPLICATIONIDS":"a,b"}.
			responseData.append("{\"MESSAGEID\":\"").append(messageID)
					.append("\",\"APPLICATIONIDS\":\"").append(applicationIDs)
					.append("\"}");
			DTO dto = new DTO();
			dto.setGroupCode((byte) 8);
			dto.setCmdCode((byte) 2);
			dto.setBody(responseData.toString());
			session.write(dto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给指定角色游戏玩家发送游戏消息
	 * 
	 * @param messageID
	 * @param applicationIDs
	 * @param source
	 * @param passport
	 * @param target
	 * @param aid
	 * @param data
	 * @param SRC_APPId
	 */
	public void responseGameMessage(String messageID, String applicationIDs,
			String source, String passport, String target, String aid,
			String data, String SRC_APPId) {
		try {
			// Each value is quoted as a JSON string, so quotes and backslashes in it stay inside.
			StringBuilder responseData = new StringBuilder();
			// JSONObject.quote turns null into an empty JSON string, so messageID m1 and a null
			// aid give "MESSAGEID":"m1" and "AID":"". The source argument is sent under the TYPE
			// key.
			responseData.append("{\"MESSAGEID\":").append(JSONObject.quote(messageID))
					.append(",\"APPLICATIONIDS\":").append(JSONObject.quote(applicationIDs))
					.append(",\"PASSPORT\":").append(JSONObject.quote(passport))
					.append(",\"TYPE\":").append(JSONObject.quote(source))
					.append(",\"TARGET\":").append(JSONObject.quote(target)).append(",\"AID\":")
					.append(JSONObject.quote(aid)).append(",\"DATA\":").append(JSONObject.quote(data))
					.append(",\"SRC_APPId\":").append(JSONObject.quote(SRC_APPId))
					.append(" }");
			DTO dto = new DTO();
			dto.setGroupCode((byte) 8);
			dto.setCmdCode((byte) 8);
			dto.setBody(responseData.toString());
			session.write(dto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
