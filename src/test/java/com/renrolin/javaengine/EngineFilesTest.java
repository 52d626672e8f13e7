package com.renrolin.javaengine;

import static com.renrolin.javaengine.EngineTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, ShadowGLThread.class})
public class EngineFilesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp()
	{
		startGame();
	}

	@Test
	public void downloadWritesTheFileAndReportsIt() throws Exception
	{
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pack", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		File dest = new File(folder.getRoot(), "pack.zip");

		GameView.downloadFileSync(url(server, "/pack"), dest.getPath());
		runUntil(() -> ShadowEngine.calls.contains("FinishedDownloadFile"));
		server.stop(0);

		assertEquals("[StartDownloadFile, SizeDefinedDownloadFile 3000, FinishedDownloadFile]", ShadowEngine.calls.toString());
		assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void interruptedDownloadDeletesThePartialFile() throws Exception
	{
		// 20000 bytes at once, then a trickle of 100 bytes each 50 ms (5 s at most)
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/pack", exchange -> {
			exchange.sendResponseHeaders(200, 1000000);
			OutputStream os = exchange.getResponseBody();
			try
			{
				os.write(new byte[20000]);
				for (int i = 0; i < 100; i++, Thread.sleep(50))
				{
					os.write(new byte[100]);
					os.flush();
				}
			}
			catch (Exception closedByTheClient) { }
			exchange.close();
		});
		server.start();
		File dest = new File(folder.getRoot(), "pack.zip");

		GameView.downloadFileSync(url(server, "/pack"), dest.getPath());
		runUntil(() -> dest.length() >= 20000);
		GameView.interruptCurrentDownload();
		runUntil(() -> ShadowEngine.calls.contains("FailedDownloadFile"));
		server.stop(0);

		assertFalse(dest.exists());
	}

	@Test
	public void repackAppliesUpdatesAndTheRemoveList() throws Exception
	{
		File base = zip("base.zip", "a.txt", "old a", "b.txt", "b", "c.txt", "c");
		File update = zip("update.zip", "a.txt", "new a", "d.txt", "d", ".remove", "/c.txt\r\n");

		GameView.zipResources(base.getPath(), update.getPath());
		runUntil(() -> ShadowEngine.calls.size() == 2);

		assertEquals("[StartPackingPacks, FinishedPackingPacks]", ShadowEngine.calls.toString());
		assertEquals("{a.txt=new a, b.txt=b, d.txt=d}", read(base).toString());
		assertFalse(update.exists());
	}

	@Test
	public void repackAppliesAnUpdateWrittenAsAStream() throws Exception
	{
		File base = zip("base.zip", "a.txt", "old a", "c.txt", "c");
		// deflated entries, as ZipOutputStream writes them: each size follows its data
		File update = new File(folder.getRoot(), "update.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(update)))
		{
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("new a".getBytes());
			out.putNextEntry(new ZipEntry(".remove"));
			out.write("c.txt\n".getBytes());
		}

		GameView.zipResources(base.getPath(), update.getPath());
		runUntil(() -> ShadowEngine.calls.size() == 2);

		assertEquals("[StartPackingPacks, FinishedPackingPacks]", ShadowEngine.calls.toString());
		assertEquals("{a.txt=new a}", read(base).toString());
	}

	@Test
	public void screenshotIsSavedAsAnImage() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		GameView.saveImageToPhotoAlbum(new byte[4 * 3 * 4], 4, 3);
		runUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File image = new File(scan.getData().getPath());
		byte[] bytes = Files.readAllBytes(image.toPath());
		// a JPEG file, named as one
		assertEquals("ffd8 .jpg", String.format("%02x%02x ", bytes[0], bytes[1]) + image.getName().substring(image.getName().lastIndexOf('.')));
	}

	/** Stored entries, so each carries its size as packed update archives do. */
	private File zip(String name, String... entries) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				byte[] bytes = entries[i + 1].getBytes();
				ZipEntry entry = new ZipEntry(entries[i]);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(bytes.length);
				CRC32 crc = new CRC32();
				crc.update(bytes);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(bytes);
			}
		}
		return file;
	}

	private static Map<String, String> read(File file) throws Exception
	{
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile zip = new ZipFile(file))
		{
			zip.stream().forEach(e -> {
				try { entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes())); }
				catch (Exception ex) { throw new RuntimeException(ex); }
			});
		}
		return entries;
	}
}
