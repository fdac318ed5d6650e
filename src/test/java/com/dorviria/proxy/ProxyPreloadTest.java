package com.dorviria.proxy;

import com.dorviria.proxystat.MTaskStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.proxy.ShadowProxyPreload;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class ProxyPreloadTest {

    @Test
    public void initAgainAfterUninit() {
        ProxyPreload proxy = ProxyPreload.getInstance();
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        proxy.proxyUninit();
        assertEquals(0, proxy.proxyInit(dir, "127.0.0.1", 9001, 2, 4));
        assertEquals(-10, proxy.proxyInit(dir, "127.0.0.1", 9001, 2, 4));
        proxy.proxyUninit();
        assertEquals(0, proxy.proxyInit(dir, "127.0.0.1", 9001, 2, 4));
    }

    @Test
    public void p2pVodEventsRouteByEndReasonAndTaskId() {
        final List<String> calls = new ArrayList<>();
        ProxyPreload.PreloadTaskCompleteListener complete = new ProxyPreload.PreloadTaskCompleteListener() {
            @Override
            public void onPreloadTaskComplete(int type, int taskId, String url, String key, String session, long size, ITaskInfo info) {
                calls.add("complete " + taskId + " " + url);
            }

            @Override
            public void onPreloadError(int type, int errorCode, int taskId, String url, String key, String session, long size, ITaskInfo info) {
                calls.add("error " + taskId + " " + errorCode);
            }
        };
        ProxyPreload.P2PUploadListener upload = new ProxyPreload.P2PUploadListener() {
            @Override
            public void onP2PUpload(ITaskInfo info) {
                calls.add("upload " + ((MP2PVodTaskInfo) info).mUploadedSize);
            }
        };
        ProxyPreload proxy = ProxyPreload.getInstance();
        proxy.addOnPreloadTaskCompleteListener(complete);
        proxy.addP2PUploadListener(upload);
        long p2pBytes = MTaskStats.getInstance().getP2PDownloadBytes();
        String task = "{\"mTransferType\":0,\"mBusinessType\":0,\"mKey\":\"k\",\"mUrl\":\"u\",\"mDownloadedSize\":10,";
        ProxyPreload.postEventFromNative(task + "\"mTaskId\":5,\"mEndReasonCode\":3}");
        ProxyPreload.postEventFromNative(task + "\"mTaskId\":6,\"mEndReasonCode\":7,\"mEndReasonSubCode\":42}");
        ProxyPreload.postEventFromNative(task + "\"mTaskId\":7,\"mEndReasonCode\":8}");
        ProxyPreload.postEventFromNative(task + "\"mTaskId\":-1,\"mUploadedSize\":99}");
        // A live business type goes to the live listeners only.
        ProxyPreload.postEventFromNative(task.replace("\"mBusinessType\":0", "\"mBusinessType\":1") + "\"mTaskId\":8,\"mEndReasonCode\":3}");
        proxy.removeOnPreloadTaskCompleteListener(complete);
        proxy.removeP2PUploadListener(upload);

        assertEquals(Arrays.asList("complete 5 u", "error 6 42", "upload 99"), calls);
        assertEquals(p2pBytes + 30, MTaskStats.getInstance().getP2PDownloadBytes());
    }
}
