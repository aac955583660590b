/*
 * Uploads a local video in chunks. It hashes the whole file and posts a form header with its size
 * and chunk layout; the reply gives the chunk size, the chunk count and the ids the server already
 * holds. Each missing chunk is then read and posted as raw bytes, keyed by the MD5 and chunk id,
 * and the application's progress is updated after each. The volatile fields are written by the
 * uploading thread and read by others, and updateStop ends the loop between chunks.
 */
package com.elranor.pad.videoup.task;

import android.content.Context;
import android.content.Intent;

import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.domain.VideoHeaderVo;
import com.elranor.pad.parser.UpLoadStatusParser;
import com.elranor.pad.parser.VideoUpHeaderParser;
import com.elranor.pad.service.VideoUpService;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

/**
 * 视频分块上传：先提交文件头（服务器回复已有的块号），再逐块提交缺少的块。
 * 由VideoUpService在子线程里运行，getter在主线程轮询。
 */
public class UploadTask {
	private static final int CHUNK_SIZE = 256 * 1024;
	private static final int TIMEOUT = 30000;
	private Context context;
	private File file;
	private String systemId;
	/** 收到文件头回复之前为-1 */
	private volatile int chunkCount = -1;
	private volatile int current;
	/** 1成功，-1失败，3已上传过，0未结束或被中止 */
	private volatile int success;
	private volatile boolean goOn = true;

	public UploadTask(Context context, String path, String name, String systemId) {
		this.context = context;
		this.file = new File(path);
		this.systemId = systemId;
	}

	/** 整个上传过程，会阻塞；结束时停止VideoUpService（被updateStop中止时除外） */
	public void updateVoHeader(String name) {
		ElranorApplication_Pad app = ElranorApplication_Pad.getInstance();
		try {
			String md5 = md5();
			long total = file.length();
			String fileName = file.getName();
			RequestVo vo = new RequestVo();
			vo.context = context;
			vo.requestUrl = Constant.UPLOAD_VIDEO_URL;
			vo.jsonParser = new VideoUpHeaderParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("name", name);
			vo.requestDataMap.put("md5", md5);
			vo.requestDataMap.put("format", fileName.substring(fileName.lastIndexOf('.') + 1));
			vo.requestDataMap.put("totalSize", String.valueOf(total));
			vo.requestDataMap.put("chunkSize", String.valueOf(CHUNK_SIZE));
			// Ceiling division: a 614400-byte file gives (614400 + 262143) / 262144 = 3 chunks,
			// the last holding 90112 bytes.
			vo.requestDataMap.put("chunkCount", String.valueOf((total + CHUNK_SIZE - 1) / CHUNK_SIZE));
			vo.requestDataMap.put("userSystemId", systemId);
			VideoHeaderVo header = (VideoHeaderVo) NetUtil.post(vo, TIMEOUT);
			// 服务器已有的块跳过，断点续传
			List<Integer> held = header.getChunkIds();
			// Offsets and lengths below use the server's chunk size and count, not the values
			// sent.
			int size = header.getChunkSize();
			// Held chunks count as done from the start, so progress resumes where an earlier run
			// stopped.
			current = held.size();
			chunkCount = header.getChunkCount();
			// Everything is already held, so no chunk is sent and success becomes 3.
			if (current == chunkCount) {
				success = 3;
			} else {
				app.setMax(chunkCount);
				app.setProgress(current);
				RandomAccessFile in = new RandomAccessFile(file, "r");
				try {
					for (int i = 0; i < chunkCount && goOn; i++) {
						if (held.contains(i)) {
							continue;
						}
						// The last chunk is cut to what remains of the file. The long casts keep
						// offsets from overflowing: chunk 8192 of 256 KiB starts at 2^31 bytes,
						// past int range.
						byte[] chunk = new byte[(int) Math.min(size, total - (long) i * size)];
						in.seek((long) i * size);
						in.readFully(chunk);
						StatusCode status = new UpLoadStatusParser().parseJSON(postChunk(
								Constant.UPLOAD_VIDEO_URL + "?md5=" + md5 + "&chunkId=" + i, chunk));
						if (!status.isSuccess()) {
							// A rejected chunk ends the whole run through the catch below.
							throw new IOException(status.getMsg());
						}
						current++;
						app.setProgress(current);
					}
				} finally {
					in.close();
				}
				// After a stop the loop ends early, current stays below chunkCount and success
				// keeps 0.
				if (current == chunkCount) {
					success = 1;
				}
			}
		} catch (Exception e) {
			CommonUtil.log(UploadTask.class, "上传失败：" + e);
			success = -1;
		}
		// When stopped through updateStop the service is already being destroyed, so it is not
		// asked to stop again.
		if (goOn) {
			context.stopService(new Intent(context, VideoUpService.class));
		}
	}

	private String md5() throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		in.close();
		// BigInteger with signum 1 reads the digest as unsigned, and %032x pads leading zeros so
		// the hash is always 32 hex digits.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}

	private String postChunk(String url, byte[] chunk) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the chunk with a known Content-Length instead of
			// buffering the whole body inside the connection first.
			conn.setFixedLengthStreamingMode(chunk.length);
			OutputStream out = conn.getOutputStream();
			out.write(chunk);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public int getCurrent() {
		return current;
	}

	public int getSuccess() {
		return success;
	}

	/** false中止上传（VideoUpService销毁时调用）：当前块发完后停止，已发的块留在服务器上，下次续传 */
	public void updateStop(boolean goOn) {
		this.goOn = goOn;
	}
}
