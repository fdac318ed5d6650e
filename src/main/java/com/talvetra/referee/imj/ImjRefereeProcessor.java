/*
 * Chooses a working IMJ server address after connection failures. Failures reported through
 * onConnectFailed are counted, and once the base class's limit is reached with the network up, one
 * error-handling round starts. A round probes server-delivered addresses first, then the main host
 * on each configured port, then every backup IP on every port. The first probe that succeeds ends
 * the round and reports its address to the ImjIpUpdateListener. When all probes fail, the round
 * either restarts or, after the configured number of rounds, asks RefereeService to refresh the
 * referee and then reports a fallback address.
 */
package com.talvetra.referee.imj;

import android.content.ContentValues;
import android.os.Looper;
import android.text.TextUtils;

import com.talvetra.mmutil.NetUtils;
import com.talvetra.molive.impb.InternetAddress;
import com.talvetra.referee.OnRefereeUpdateListener;
import com.talvetra.referee.RefereeService;
import com.talvetra.referee.base.BaseIPCheckTask;
import com.talvetra.referee.base.BaseRefereeProcessor;
import com.talvetra.referee.configs.CachedAddress;
import com.talvetra.referee.configs.IApAddressChangeListener;
import com.talvetra.referee.storage.RefereePreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

/**
 * des:IMJ 域名失败处理
 */
public class ImjRefereeProcessor extends BaseRefereeProcessor {
    /**
     * Holds addresses delivered through replaceApAddress, or the single address reloaded from the
     * preference cache. Its head is the one written to the cache.
     */
    private final LinkedBlockingDeque<InternetAddress> apAddressQueue = new LinkedBlockingDeque();

    private ImjIpUpdateListener imjIpUpdateListener;
    private static final String STR_RESULT_SUCCESS = "SUCCESS";
    private static final String STR_RESULT_FAILED = "FAILED";

    /**
     * Stays null until setImjPorts is called. After that it is never empty, because null or empty
     * input becomes the single default port.
     */
    private int[] imjPorts;

    /**
     * Set only by onConnectSuccess. Preferred over currentHost and currentPort when the referee
     * refresh succeeds.
     */
    private String lastAvailableHost = null;
    private int lastAvailablePort = -1;


    /**
     * Guards mCheckCount, which counts probe tasks started but not yet answered across all stages.
     * Reaching zero ends error handling in decCheck.
     */
    private ReentrantLock mCheckLock = new ReentrantLock();
    //正在进行的检测任务数
    private int mCheckCount = 0;

    public ImjRefereeProcessor(String mainHost, int defualtPort) {
        super(mainHost, defualtPort);
    }

    public void setImjIpUpdateListener(ImjIpUpdateListener listener) {
        imjIpUpdateListener = listener;
    }

    /**
     * 设置IMJ的备用端口
     */
    public void setImjPorts(int[] newPorts) {
        logi("momo referee-------setImjPorts  " + (newPorts == null ? "null" : newPorts.length));
        // Any non-null, non-empty array is kept as the same array object, so the caller should not
        // modify it afterwards.
        if (newPorts == null || newPorts.length == 0) {
            logi("momo referee------setImjPorts设置为默认的端口");
            imjPorts = new int[]{RefereeService.getInstance().getDefaultImJPort()};
        } else if (newPorts.length > 0) {
            logi("momo referee-------setImjPorts设置IMJ的端口 " + newPorts.length);
            imjPorts = newPorts;
        }
    }

    public int[] getImjPorts() {
        return imjPorts;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("主域名 " + mainHost);
        stringBuilder.append("\n当前使用的地址是 " + currentHost);
        stringBuilder.append("\n最大失败次数=" + getMaxFailedCount());
        stringBuilder.append("\n备用域名列表是 " + backupIpList);

        stringBuilder.append("\n备用端口有 " + Arrays.toString(imjPorts));

        return stringBuilder.toString();
    }

    /**
     * Expects exactly one colon, for example "a.b:443" gives host "a.b" and port 443. Input with
     * no colon or several colons, such as an IPv6 literal, returns false and leaves the queue
     * untouched.
     */
    public boolean replaceApAddress(String content, IApAddressChangeListener listener) {
        if (!TextUtils.isEmpty(content)) {
            String[] contentArray = content.split(":");
            if (contentArray.length == 2) {
                int port;
                try {
                    port = Integer.parseInt(contentArray[1]);
                } catch (NumberFormatException e) {
                    return false;
                }
                // The queue is cleared only after the port parses, so a bad string keeps the
                // previous addresses.
                apAddressQueue.clear();
                apAddressQueue.add(new InternetAddress(contentArray[0], port));
                return saveNewApAddress(listener);
            }
        }
        return false;
    }


    public boolean replaceApAddress(JSONArray ipArrayStr, IApAddressChangeListener listener) {
        // Clears first, so if every entry is malformed the queue ends up empty and
        // saveNewApAddress returns false. The cached address is then left unchanged.
        apAddressQueue.clear();
        for (int ii = 0; ii < ipArrayStr.length(); ii++) {
            try {
                // A failure in one entry (bad index or non-numeric port) is caught and only skips
                // that entry.
                String[] contentArray = ipArrayStr.getString(ii).split(":");
                if (contentArray.length == 2) {
                    InternetAddress wrapper = new InternetAddress(contentArray[0], Integer.parseInt(contentArray[1]));
                    apAddressQueue.put(wrapper);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saveNewApAddress(listener);
    }


    /**
     * Writes the head address to the cache even when listener is null. Returns true only when a
     * listener was notified.
     */
    private boolean saveNewApAddress(IApAddressChangeListener listener) {
        if (apAddressQueue.size() > 0) {
            InternetAddress tempAddress = apAddressQueue.peek();
            if (tempAddress != null) {
                cacheAddress(tempAddress.host, tempAddress.port);
            }
            if (tempAddress != null && listener != null) {
                listener.onApAddressChanged(tempAddress.host, tempAddress.port);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns 1 when an error-handling round is running after this failure is recorded, and 3
     * otherwise.
     */
    public int onConnectFailed(String host, int port) {
        logi("oskar referee------onConnectFailed，切换ip地址  ap下发地址有 " + apAddressQueue.size() + " 是否在主线程 " + (Looper.getMainLooper() == Looper.myLooper()));
        logi("oskar referee------当前使用的地址是 " + host + ":" + port);
        recordFailed();
        return isHandingError.get() ? 1 : 3;
    }


    public void recordCurrentHostAndPort(String host, int port) {
        logi("oskar referee-----当前使用的地址是 " + host + ":" + port);
        currentHost = host;
        currentPort = port;
    }

    /**
     * A success clears both failure counters kept by the base class. Later failures therefore
     * start counting from zero toward the limit.
     */
    public void onConnectSuccess(String currentHost, int currentPort) {
        logi("oskar referee-------onConnectSuccess  连接成功 " + currentHost + ":" + currentPort);
        this.currentHost = currentHost;
        this.currentPort = currentPort;
        lastAvailableHost = this.currentHost;
        lastAvailablePort = this.currentPort;
        clearFailedCount();
        resetCurrentFailedRecord();
    }



    //------------------------------------------------------------------------------------------------

    /**
     * 记录错误
     */
    private void recordFailed() {
        // Records the failure against the current address before counting it. The isNeedCheck
        // calls during a round appear to depend on this record.
        recordCurrentFailedRecord();
        recordFailedCount();
        logi("oskar referee----IMJ连接失败 " + mainHost + "[" + currentHost + ":" + currentPort + "]");
        logi("oskar referee------失败次数和最大次数 " + getRequestFailedCount() + "/" + getMaxFailedCount());
        // For example, with a limit of 3, the first two failures return here and the third may
        // start a round.
        if (getRequestFailedCount() < getMaxFailedCount()) {
            return;
        }
        if (!isHandingError.get()) {
            // With no network every probe would fail, so no round is started and the failure count
            // stays at the limit. The next failure tries again.
            if (!NetUtils.isNetworkAvailable()) {
                logd("oskar referee-----网络不可用，不进行异常检测");
                return;
            }
            startProcessError();
        } else {
            logd("oskar referee--------已经进入异常检测，返回");
        }
    }

    /**
     * AP的地址检测
     */
    private void checkAPAddress() {
        logi("oskar referee--------进入Ap检测流程");
        // Single-element arrays act as mutable counters that the anonymous listener can capture.
        // checkCount is also the lock for both counters.
        int[] checkCount = new int[]{0};
        int[] checkTaskCount = new int[]{0};
        BaseIPCheckTask.OnIpCheckListener requestApAddressListener = new BaseIPCheckTask.OnIpCheckListener() {

            @Override
            public void onIpCheckSuccess(BaseIPCheckTask task) {
                if (task != null) {
                    // Results are keyed by host only, so a later result for the same host replaces
                    // an earlier one.
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_SUCCESS);
                }
                //检测成功
                onIPAvailable(task);
                decCheck();
            }

            @Override
            public void onIpCheckFailed(BaseIPCheckTask task, String error) {
                if (task != null) {
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_FAILED);
                }
                if (task == null) {
                    decCheck();
                    return;
                }

                logi("oskar referee--------AP 地址检测结束 " + mainHost + "[" + task.getTestHost() + "]");
                // Once a round has ended, either through a success or through decCheck reaching
                // zero, late failures only release their count.
                if (!isHandingError.get()) {
                    logd("oskar referee--------检测失败，但是异常处理流程已经结束，放弃 " + task.getTestHost() + ":" + task.getPort());
                    decCheck();
                    return;
                }
                synchronized (checkCount) {
                    checkCount[0]++;
                    logi("oskar referee--------检测失败，来自AP地址，检测次数是 " + checkCount[0] + "/" + apAddressQueue.size());
                    // When failures equal the number of started tasks, every delivered address has
                    // failed. The cache is wiped so the next round does not reload it, and the
                    // main host stage begins.
                    if (checkCount[0] >= checkTaskCount[0]) {
                        removeCachedAddress();
                        checkMainHost();
                    }
                }
                decCheck();
            }
        };


        // With a single delivered address that the base class says to skip, that address is
        // dropped from the cache and the main host stage runs directly.
        if (apAddressQueue.size() == 1) {
            //已经连续失败了6次
            InternetAddress address = apAddressQueue.peek();
            if (address == null || !isNeedCheck(address.host, address.port)) {
                logi("oskar referee-------下发域名只有一个时，跳过此域名的检测，因为已经连续失败6次 " + address.host + ":" + address.port);
                removeCachedAddress();
                checkMainHost();
                return;
            }
        }
        ArrayList<ImjCheckTask> tasks = new ArrayList<>();
        for (InternetAddress address : apAddressQueue) {
            if (!isNeedCheck(address.host, address.port)) {
                logi("oskar referee-------下发域名：跳过此域名的检测，因为已经连续失败6次 " + address.host + ":" + address.port);
                continue;
            }
            ImjCheckTask task = new ImjCheckTask(mainHost, address.host, address.port);
            task.setCheckListener(requestApAddressListener);
            task.setCheckTaskID(getCheckTaskID());
            logi("oskar referee--------开始检测下发域名 " + address.host + ":" + address.port);
            tasks.add(task);
        }
        // Every delivered address was skipped, so this stage has nothing to probe and the round
        // moves on.
        if (tasks.isEmpty()) {
            removeCachedAddress();
            checkMainHost();
            return;
        }
        // The total is set under the same lock before any task starts, so an early failure
        // callback cannot see a count of zero and end the stage too soon.
        synchronized (checkCount) {
            checkTaskCount[0] = tasks.size();
        }
        for (ImjCheckTask task : tasks) {
            // The running count is raised before each start, so a task finishing at once cannot
            // drop mCheckCount to zero while others are still being launched.
            incCheck();
            task.startCheck();
        }
    }


    /**
     * 这里是检测IP的，需要检测端口
     */
    private void checkMainHost() {
        // If the address currently in use should not be probed again, the main host stage is
        // skipped entirely.
        if (!isNeedCheck(currentHost, currentPort)) {
            logi("oskar referee-------主域名：跳过此域名的检测，因为已经连续失败6次 " + currentHost + ":" + currentPort);
            checkBackupIpList();
            return;
        }
        logd("oskar referee---------开始进入主域名检测流程");
        int[] checkCounter = new int[]{0};
        int[] checkTaskCount = new int[]{0};
        // Makes sure the backup stage starts only once, even if more failures than expected arrive
        // after the count is reached.
        AtomicBoolean isStartedBackupList = new AtomicBoolean(false);
        BaseIPCheckTask.OnIpCheckListener requestMainHostListener = new BaseIPCheckTask.OnIpCheckListener() {
            @Override
            public void onIpCheckSuccess(BaseIPCheckTask task) {
                if (task != null) {
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_SUCCESS);
                }
                //检测成功
                onIPAvailable(task);
                decCheck();
            }

            @Override
            public void onIpCheckFailed(BaseIPCheckTask task, String error) {
                if (task != null) {
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_FAILED);
                }
                if (task == null) {
                    decCheck();
                    return;
                }

                logi("oskar referee--------mainHost 检测结束 " + mainHost + "[" + task.getTestHost() + "]");
                if (!isHandingError.get()) {//已经停止异常处理
                    logd("oskar referee--------检测失败，但是异常处理流程已经结束，放弃 " + task.getTestHost() + ":" + task.getPort());
                    decCheck();
                    return;
                }
                //检测IP失败了
                synchronized (isStartedBackupList) {
                    checkCounter[0]++;
                    logi("oskar referee--------检测失败，来自主域名，检测次数是 " + checkCounter[0] + "/" + checkTaskCount[0]);
                    // For example, with ports {443, 8080}, two failures are needed before the
                    // backup stage begins.
                    if (checkCounter[0] >= checkTaskCount[0]) {
                        logd("oskar referee-----主域名检测结束 " + isStartedBackupList.get());
                        if (!isStartedBackupList.get()) {
                            isStartedBackupList.set(true);
                            checkBackupIpList();
                        }
                    }
                }

                decCheck();
            }
        };


        // This branch is taken only if setImjPorts was never called. One probe is then made
        // against the default port.
        if (imjPorts == null || imjPorts.length == 0) {
            int port = RefereeService.getInstance().getDefaultImJPort();
            checkTaskCount[0] = 1;
            logi("oskar referee------端口为空，检测默认的主域名及端口 " + mainHost + ":" + port);
            ImjCheckTask task = new ImjCheckTask(mainHost, mainHost, port);
            task.setCheckListener(requestMainHostListener);
            logi("oskar referee--------开始检测主域名 " + mainHost + ":" + port);
            task.setCheckTaskID(getCheckTaskID());
            incCheck();
            task.startCheck();
        } else {
            // Every task is counted before any starts, so an early answer cannot end the stage.
            checkTaskCount[0] = imjPorts.length;
            for (int ii = 0; ii < imjPorts.length; ii++) {
                ImjCheckTask task = new ImjCheckTask(mainHost, mainHost, imjPorts[ii]);
                task.setCheckListener(requestMainHostListener);
                logi("oskar referee--------开始检测主域名 " + mainHost + ":" + imjPorts[ii]);
                task.setCheckTaskID(getCheckTaskID());
                incCheck();
                task.startCheck();
            }
        }

        logi("oskar referee--------主域名检测数量有 " + checkTaskCount[0]);
    }

    //遍历备用IP
    private void checkBackupIpList() {
        // Backup probes are built as ports × backup IPs, so missing ports or an empty list leaves
        // nothing to probe and the round finishes at once.
        boolean isEmpty = false;
        synchronized (backupIpListSync) {
            isEmpty = imjPorts == null || imjPorts.length == 0 || backupIpList.size() == 0;
        }
        if (isEmpty) {
            logi("oskar referee-------备用域名为空，直接退出异常检测流程 " + (imjPorts == null ? "imjPorts=null" : imjPorts + "     BACKUPLIST=" + (backupIpList == null ? "null" : backupIpList.size())));
            onProcessErrorFinished();
            return;
        }

        int[] currentCheckedCount = new int[]{0};
        int[] checkTaskCount = new int[]{0};
        AtomicBoolean isStartedProcessError = new AtomicBoolean(false);
        BaseIPCheckTask.OnIpCheckListener requestBackupListener = new BaseIPCheckTask.OnIpCheckListener() {
            @Override
            public void onIpCheckSuccess(BaseIPCheckTask task) {
                if (task != null) {
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_SUCCESS);
                }
                onIPAvailable(task);
                decCheck();
            }

            @Override
            public void onIpCheckFailed(BaseIPCheckTask task, String error) {
                if (task != null) {
                    addAddressCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_FAILED);
                }
                if(task==null){
                    decCheck();
                    return;
                }
                logi("oskar referee--------一次Ip检测结束 " + task.getTestHost() + ":" + task.getPort());
                // Failures from tasks created under an older check task ID are dropped, as well as
                // failures arriving after the round has ended.
                if (!isHandingError.get() || !TextUtils.equals(task.getCheckTaskID(), getCheckTaskID())) {
                    logd("oskar referee--------检测失败，但是异常处理流程已经结束，放弃 " + task.getTestHost() + ":" + task.getPort());
                    decCheck();
                    return;
                }
                synchronized (isStartedProcessError) {
                    currentCheckedCount[0]++;
                    logi("oskar referee--------检测失败，来自BackupList地址，检测次数是 " + currentCheckedCount[0]);
                    // After the last failure, onProcessErrorFinished either restarts the round or
                    // starts the referee refresh. It runs once, guarded by isStartedProcessError.
                    if (currentCheckedCount[0] >= checkTaskCount[0]) {
                        //检测结束
                        if (!isStartedProcessError.get()) {
                            isStartedProcessError.set(true);
                            logi("oskar referee-----备用地址检测完毕");
                           onProcessErrorFinished();
                        }
                    }
                }
                decCheck();
            }
        };

        boolean isOnlyOne = false;
        synchronized (backupIpListSync) {
            // True only for exactly one port and one backup IP that the base class says to skip.
            // Then there is nothing new to try.
            isOnlyOne = (imjPorts.length * backupIpList.size() == 1) && !isNeedCheck(backupIpList.get(0), imjPorts[0]);
        }

        if (isOnlyOne) {
            //如果只有一个备用Ip，因为已经尝试过了，直接跳过就行
            logi("oskar referee-------备用域名，只有一个：跳过此域名的检测，因为已经连续失败6次 " + backupIpList.get(0) + ":" + imjPorts[0]);
            onProcessErrorFinished();
            return;
        }
        ArrayList<ImjCheckTask> tasks = new ArrayList<>();
        synchronized (backupIpListSync) {
            //启动检测
            for (int ii = 0; ii < imjPorts.length; ii++) {
                for (String backupIp : backupIpList) {
                    int port = imjPorts[ii];
                    if(!isNeedCheck(backupIp,port)){
                        logi("oskar referee-------备用域名：跳过此域名的检测，因为已经连续失败6次 " + backupIp + ":" + port);
                        continue;
                    }
                    ImjCheckTask task = new ImjCheckTask(mainHost, backupIp, port);
                    task.setCheckListener(requestBackupListener);
                    task.setCheckTaskID(getCheckTaskID());
                    logd("oskar referee-------开始检测备用域名 " + backupIp + ":" + port);
                    tasks.add(task);
                }
            }
        }
        // Every task is counted before any starts, so an early failure cannot end the stage.
        checkTaskCount[0] = tasks.size();
        for (ImjCheckTask task : tasks) {
            incCheck();
            task.startCheck();
        }
        // All pairs were skipped, so no callback will ever finish this stage and the round
        // finishes here.
        if (checkTaskCount[0] == 0) {
            onProcessErrorFinished();
        }
    }

    /**
     * Called by every stage's success callback. Only the first successful task of the current
     * round, with a matching check task ID, is accepted.
     */
    public void onIPAvailable(BaseIPCheckTask task) {
        // A quick check that the round is still active before the task ID is compared.
        synchronized (isHandingError) {//异常处理失败后在检测成功，这个IP就不用再使用了
            if (!isHandingError.get() || task == null) {
                logd("oskar referee--------检测成功，但是异常处理流程已经结束，放弃 " + (task == null ? "null" : task.getTestHost() + ":" + task.getPort()));
                return;
            }
        }
        if (!TextUtils.equals(task.getCheckTaskID(), getCheckTaskID())) {
            logd("oskar referee--------检测成功，但是Task ID错误" + task.getTestHost() + ":" + task.getPort());
            return;
        }
        // Test-and-clear under the lock, so two successes arriving together cannot both notify the
        // listener.
        synchronized (isHandingError) {
            if (!isHandingError.get()) {
                return;
            }
            isHandingError.set(false);
        }
        // A success resets the round counter, so a later failure series gets the full number of
        // rounds again.
        processErrorCount = 0;
        // Only the host is stored here. The port goes to the listener, which is expected to
        // connect with it.
        setCurrentHost(task.getTestHost());

        logi("oskar referee----测试完毕，onGetAvailableIP 当前可用ip是 " + task.getTestHost() + ":" + task.getPort() + "   [异常处理]流程耗时 " + (System.currentTimeMillis() - startCheckTime));
        if (imjIpUpdateListener != null) {
            imjIpUpdateListener.onGetAvailableIP(task.getTestHost(), task.getPort());
        }

    }


    /**
     * 异常检测流程结束
     */
    private void onProcessErrorFinished() {
        logi("oskar referee------异常检测流程结束");
        //异常处理次数达到上限，开始更新Referee
        if (processErrorCount >= RefereeService.getInstance().getMaxErrorCheckTimes()) {
            logi("oskar referee------[异常处理] 流程失败2次，开始更新Referee流程");
            processErrorCount = 0;
            clearFailedCount();
            beginUpdateReferee();
        } else {
            logi("oskar referee------[异常处理] 流程失败1次，重新进入[异常处理]");
            startProcessError();
        }
    }

    private void startProcessError() {
        // The base class's preparation hook runs before the flag is set and before any probe
        // starts.
        onPreProcessError();
        isHandingError.set(true);
        startCheckTime = System.currentTimeMillis();
        processErrorCount++;
        logi("oskar referee-------进入异常检测流程 " + processErrorCount);
        //如果下发域名为空，那么从本地缓存中获取地址
        if (apAddressQueue.isEmpty()) {
            logi("oskar referee------[异常处理] ap地址为空，加载缓存的地址");
            loadCacheAddress();
        }
        logi("oskar referee------[异常处理] 开始，下发域名是否为空 " + apAddressQueue.size());
        if (apAddressQueue.size() > 0) {
            //优先级一
            //1.有AP下发的域名
            logi("oskar referee------先检测下发域名");
            checkAPAddress();
        } else if (!isUsingMainHost()) {
            //优先级二
            //没有使用主域名，先从主域名开始检测
            //有主域名地址，优先
            logi("oskar referee------没有使用主域名，先从主域名开始检测");
            checkMainHost();
        } else {
            //优先级三
            //遍历备用列表检测
            logi("oskar referee------已经使用主域名，直接从备用列表开始检测");
            checkBackupIpList();
        }
    }


    /**
     * A cleared cache entry (empty host, port 0) leaves the queue empty. The next round then goes
     * to the main host or backup stages.
     */
    private void loadCacheAddress() {
        apAddressQueue.clear();
        CachedAddress address = getCachedAddress();
        if (address == null) {
            return;
        }
        String host = address.host;
        int port = address.port;
        if (!TextUtils.isEmpty(host) && port != 0) {
            try {
                apAddressQueue.add(new InternetAddress(host, port));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void beginUpdateReferee() {
        // A false return means the refresh did not start and no callback will come, so it is
        // handled at once as a failure.
        if (!RefereeService.getInstance().updateRefereeFromProcessor(true, new OnRefereeUpdateListener() {
            @Override
            public void onSuccess() {
                onRefereeUpdateFinished(true);
            }

            @Override
            public void onFailed() {
                onRefereeUpdateFinished(false);
            }
        })) {
            onRefereeUpdateFinished(false);
        }
    }

    /**
     * Always ends error handling and resets the round counter. The reported address depends on the
     * outcome.
     */
    private void onRefereeUpdateFinished(boolean isSuccess) {
        isHandingError.set(false);
        processErrorCount = 0;
        if (imjIpUpdateListener != null) {
            if (isSuccess) {
                // On success the last address that connected is preferred, and the current one is
                // used when no connection has succeeded yet.
                String availableHost = TextUtils.isEmpty(lastAvailableHost) ? currentHost : lastAvailableHost;
                int availablePort = lastAvailablePort > 0 ? lastAvailablePort : this.currentPort;
                logi("oskar referee--------referee更新完毕后，告诉Connecotr发起重新登录 " + availableHost + ":" + availablePort + "    上次可用地址是 " + lastAvailableHost + ":" + lastAvailablePort + "    当前使用的地址是 " + currentHost + ":" + currentPort);
                imjIpUpdateListener.onGetAvailableIP(availableHost, availablePort);
            } else {
                // On failure the listener receives the default host and port from RefereeService.
                imjIpUpdateListener.onGetAvailableIP(RefereeService.getInstance().getDefaultImjHost(), RefereeService.getInstance().getDefaultImJPort());
            }
        }
    }


    private static final String CachePreferenceName = "cached_address";

    private static final String CachePreferenceHost = "cached_address_host";
    private static final String CachePreferencePort = "cached_address_port";

    /**
     * Each call reads a fresh preference object. Missing values come back as an empty host and
     * port 0, which the other methods treat as no cached address.
     */
    public CachedAddress getCachedAddress() {
        RefereePreference preference = new RefereePreference(RefereeService.getInstance().getContext(), CachePreferenceName);

        CachedAddress address = new CachedAddress();
        address.host = preference.getString(CachePreferenceHost, "");
        address.port = preference.getInt(CachePreferencePort, 0);
        return address;
    }

    public void cacheAddress(String host, int port) {
        RefereePreference preference = new RefereePreference(RefereeService.getInstance().getContext(), CachePreferenceName);

        ContentValues values = new ContentValues(2);
        values.put(CachePreferenceHost, host);
        values.put(CachePreferencePort, port);

        preference.save(values);
    }

    public void removeCachedAddress() {
        RefereePreference preference = new RefereePreference(RefereeService.getInstance().getContext(), CachePreferenceName);

        // Written as an empty host and port 0 rather than removed, matching the defaults used by
        // getCachedAddress.
        ContentValues values = new ContentValues(2);
        values.put(CachePreferenceHost, "");
        values.put(CachePreferencePort, 0);

        preference.save(values);
    }


    private void incCheck() {
        mCheckLock.lock();
        mCheckCount++;
        mCheckLock.unlock();
    }

    /**
     * When the last outstanding probe of any stage answers, error handling ends, even if no probe
     * succeeded. Stages that start new tasks raise the count before decrementing it in the
     * callback, which keeps the round alive.
     */
    private void decCheck() {
        mCheckLock.lock();
        mCheckCount--;
        if (mCheckCount == 0) {
            // Lock order here is mCheckLock, then the isHandingError monitor.
            synchronized (isHandingError) {
                isHandingError.set(false);
            }
        }
        mCheckLock.unlock();
    }


    public ArrayList<String> getAllHosts() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Always first in the list, followed by the cached host if one is set and then every
        // backup IP.
        arrayList.add("ap.service.example");
        if (!TextUtils.isEmpty(getCachedAddress().host)) {
            arrayList.add(getCachedAddress().host);
        }
        synchronized (backupIpListSync) {
            arrayList.addAll(backupIpList);
        }
        return arrayList;
    }


    private ConcurrentHashMap<String, String> checkedAddressRets = new ConcurrentHashMap<>();

    private void addAddressCheckResult(String host, String result) {
        checkedAddressRets.put(host, result);
    }

    /**
     * Lists the most recent result per host from error-handling probes, or "Never Checked" when
     * none has finished.
     */
    public String getCheckResults() {
        Set<String> keys = checkedAddressRets.keySet();
        StringBuilder sb = new StringBuilder();
        for (String host : keys) {
            sb.append("\n");
            sb.append(host);
            sb.append(":");
            sb.append(checkedAddressRets.get(host));
        }
        String result = sb.toString();
        return TextUtils.isEmpty(result) ? "Never Checked" : result;
    }

    private ConcurrentHashMap<String, String> testCheckResults = new ConcurrentHashMap<>();

    private void addTestCheckResult(String host, String result) {
        testCheckResults.put(host, result);
    }

    /**
     * Returns an empty string while testAllAddress is still running, so partial results are never
     * shown.
     */
    public String getTestCheckResults() {
        if (isTestFinished.get()) {
            Set<String> keys = testCheckResults.keySet();
            StringBuilder sb = new StringBuilder();
            for (String host : keys) {
                sb.append("\n");
                sb.append(host);
                sb.append(":");
                sb.append(testCheckResults.get(host));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    private AtomicBoolean isTestFinished = new AtomicBoolean(true);

    /**
     * Probes every delivered address, the main host on each port (or the default port), and every
     * backup IP on every port. It blocks the calling thread until all probes answer, polling every
     * 200 ms.
     */
    public void testAllAddress() {
        isTestFinished.set(false);
        // Starts at 1 as a guard, so callbacks that finish early cannot reach zero while tasks are
        // still being started.
        int[] count = new int[]{1};
        Object countSync = new Object();
        BaseIPCheckTask.OnIpCheckListener listener = new BaseIPCheckTask.OnIpCheckListener() {
            @Override
            public void onIpCheckSuccess(BaseIPCheckTask task) {
                synchronized (countSync) {
                    if (task != null) {
                        addTestCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_SUCCESS);
                    }
                    count[0]--;
                    if (count[0] == 0) {
                        isTestFinished.set(true);
                    }
                }
            }

            @Override
            public void onIpCheckFailed(BaseIPCheckTask task, String error) {
                synchronized (countSync) {
                    if (task != null) {
                        addTestCheckResult(task.getTestHost(), ImjRefereeProcessor.STR_RESULT_FAILED);
                    }
                    count[0]--;
                    if (count[0] == 0) {
                        isTestFinished.set(true);
                    }
                }
            }
        };
        for (InternetAddress address : apAddressQueue) {
            ImjCheckTask task = new ImjCheckTask(mainHost, address.host, address.port);
            task.setCheckListener(listener);
            task.setCheckTaskID(getCheckTaskID());
            synchronized (countSync) {
                count[0]++;
            }
            task.startCheck();
        }

        if (imjPorts == null || imjPorts.length == 0) {
            int port = RefereeService.getInstance().getDefaultImJPort();
            ImjCheckTask task = new ImjCheckTask(mainHost, mainHost, port);
            task.setCheckListener(listener);
            task.setCheckTaskID(getCheckTaskID());
            synchronized (countSync) {
                count[0]++;
            }
            task.startCheck();
        } else {
            for (int ii = 0; ii < imjPorts.length; ii++) {
                ImjCheckTask task = new ImjCheckTask(mainHost, mainHost, imjPorts[ii]);
                task.setCheckListener(listener);
                task.setCheckTaskID(getCheckTaskID());
                synchronized (countSync) {
                    count[0]++;
                }
                task.startCheck();
            }
        }

        // Backup IPs are probed only when ports are set. With no ports set, the main host is
        // probed on the default port only.
        if (imjPorts != null) {
            synchronized (backupIpListSync) {
                for (int ii = 0; ii < imjPorts.length; ii++) {
                    for (String backupIp : backupIpList) {
                        int port = imjPorts[ii];
                        ImjCheckTask task = new ImjCheckTask(mainHost, backupIp, port);
                        task.setCheckListener(listener);
                        task.setCheckTaskID(getCheckTaskID());
                        synchronized (countSync) {
                            count[0]++;
                        }
                        task.startCheck();
                    }
                }
            }
        }

        // Removes the guard added at the start. If every task has already answered, this marks the
        // test finished.
        synchronized (countSync) {
            count[0]--;
            if (count[0] == 0) {
                isTestFinished.set(true);
            }
        }

        //等待检测完毕
        while (true) {
            if (isTestFinished.get()) {
                return;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
