/*
 * Gathers the loaders once, when the singleton is built. readeAllResource then downloads, for each
 * base URL in ResReadUtil.URL, the files listed in that server's version.txt into config/, using
 * an async HTTP client. It next checks every loader and loads them all only if every check passes.
 * For each server, the method waits on a latch that each completion, failure or cancellation
 * counts down, so the servers are handled one after another.
 */
package com.fenmetro.net.rereader;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.fenmetro.net.global.Global;
import com.fenmetro.net.main.PackageUtil;
import com.fenmetro.net.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.HttpAsyncClient;

/**
 * Singleton that finds every IResourceUser under com.fenmetro, downloads the config files, then checks
 * and loads each reader in list order.
 */
public class ResourceReader {

    /**
     * Built eagerly at class initialization, so the class scan in the constructor runs on first
     * use of ResourceReader.
     */
    private static final ResourceReader instance = new ResourceReader();

    private final String CONFPATH = "config/";

    private final List<IResourceUser> allReader = new ArrayList<>(32);

    private ResourceReader() {
        initAllReader();
    }

    public static ResourceReader getInstance() {
        return instance;
    }

    public void readeAllResource() {

        // Any exception from the download step, such as a non-200 version.txt, or from a loader is
        // logged and ends the run.
        try {
            Global.logSysMessage("Start Download Properties");
            downloadProp();
            Global.logSysMessage("Start Load Properties");
            // The first loader whose chkRes fails stops the checks, and then no getRes runs at
            // all.
            if (chkResource()) {
                readResource();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Global.logErrorMessage(ex);
        }

        Global.logSysMessage("Load SUCC!");
    }

    /**
     * 初始化allReader，遍历com.hkh包及其子孙包下面的所有类
     */
    private void initAllReader() {
        List<String> classNames = PackageUtil.getClassName("com.fenmetro");
        if (classNames != null) {
            for (String className : classNames) {
                try {
                    Class<?> clazz = Class.forName(className);
                    // The interface is assignable to itself, so it is skipped before the
                    // getInstance lookup.
                    if (clazz.equals(IResourceUser.class)) {
                        continue;
                    }
                    if (IResourceUser.class.isAssignableFrom(clazz)) {
                        // Each implementation needs a public static no-argument getInstance.
                        // Without one, this throws, the error is logged, the class is left out,
                        // and the scan goes on.
                        Method method = clazz.getMethod("getInstance");
                        IResourceUser reader = (IResourceUser) method.invoke(null);

                        // Names ending in Property are inserted at the front, so these loaders run
                        // first, in reverse scan order. Scanning ARes, BProperty and CProperty
                        // gives CProperty, BProperty, ARes.
                        if (className.endsWith("Property")) {
                            allReader.add(0, reader);
                        } else {
                            allReader.add(reader);
                        }
                    }
                } catch (Exception ex) {
                    Global.logErrorMessage(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private boolean chkResource() {
        for (IResourceUser reader : allReader) {
            if (!reader.chkRes()) {
                Global.logErrorMessage("ERROR WHEN READING RESOURCE:" + reader.getClass().getName());
                return false;
            }
        }

        return true;
    }

    private void readResource() {
        for (IResourceUser reader : allReader) {
            reader.getRes();
        }
    }

    /**
     * Appends after the scanned loaders; they take part only in later readeAllResource runs.
     */
    public void loadExtraResource(List<IResourceUser> ress) {
        for (IResourceUser reader : ress) {
            allReader.add(reader);
        }
    }

    private void downloadProp() throws Exception {

        CloseableHttpAsyncClient client = HttpAsyncClients.createDefault();
        client.start();

        // File names are concatenated directly onto each base, with no separator added.
        List<String> urlList = StringUtil.str2StrList(ResReadUtil.URL, ";");
        try {
            for (String url : urlList) {
                // Download version file
                List<String> readLines = getFileList(client, url + "version.txt");

                // One count per listed line, so await returns only after each download has ended
                // in some way; an empty version.txt gives a zero count and await returns at once.
                CountDownLatch latch = new CountDownLatch(readLines.size());
                // Download all files
                for (String readLine : readLines) {
                    download(client, url, dealFileName(readLine), latch);
                }
                latch.await();
            }
        } finally {
            // Shuts the client down even when version.txt fails or await is interrupted.
            client.close();
        }
    }

    private List<String> getFileList(HttpAsyncClient client, String url) throws Exception {
        HttpGet httpget = new HttpGet(url);
        Future<HttpResponse> future = client.execute(httpget, null);

        // Blocks until the response arrives. A failure here propagates and aborts the whole
        // download step, unlike the failure of a single file.
        HttpResponse response = future.get();
        checkStatus(response, url);

        HttpEntity entity = response.getEntity();

        try (InputStreamReader reader = new InputStreamReader(entity.getContent())) {
            return CharStreams.readLines(reader);
        }
    }

    /**
     * An error answer, such as a 404 page, is no file.
     */
    private void checkStatus(HttpResponse response, String url) throws IOException {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException(url + " -> " + response.getStatusLine());
        }
    }

    private boolean isInsideConfPath(File file) throws IOException {
        String base = new File(CONFPATH).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling such as config2 from passing as config. A line
        // naming ../app.jar resolves outside config/ and is refused.
        return target.startsWith(base + File.separator);
    }

    private String dealFileName(String line) {
        // Only the text before the first space is the name, so 'a.bytes xyz' gives a.bytes.
        String result = line.split(" ")[0];
        // Drops a leading byte order mark, which would otherwise become part of the first file
        // name.
        if (result.startsWith("\uFEFF")) {
            return result.substring(1);
        }
        return result;
    }

    public void download(CloseableHttpAsyncClient client, String url, final String fileName, final CountDownLatch latch) throws Exception {
        HttpGet httpget = new HttpGet(url + fileName);

        client.execute(httpget, new FutureCallback<HttpResponse>() {

            @Override
            public void completed(HttpResponse response) {
                try {
                    File file = new File(CONFPATH + fileName);
                    // The name is checked before the status and before any directory is created,
                    // so a rejected name writes nothing.
                    if (!isInsideConfPath(file)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    checkStatus(response, url + fileName);
                    HttpEntity entity = response.getEntity();
                    // Creates the nested folders named in the path, such as Bytes under config for
                    // Bytes/a.bytes.
                    file.getParentFile().mkdirs();
                    try (InputStream is = entity.getContent(); FileOutputStream os = new FileOutputStream(file)) {
                        ByteStreams.copy(is, os);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The latch is counted down after the try block, so a rejected name, a bad status
                // or a write error still lets downloadProp stop waiting; such errors are only
                // printed.
                latch.countDown();
            }

            @Override
            public void failed(Exception ex) {
                // Failure and cancellation count down first, so one unreachable file never blocks
                // the wait.
                latch.countDown();
                Global.logErrorMessage("下载" + fileName + "失败->" + ex.getLocalizedMessage());
            }

            @Override
            public void cancelled() {
                latch.countDown();
                Global.logErrorMessage("下载" + fileName + "->cancelled");
            }
        });
    }

}
