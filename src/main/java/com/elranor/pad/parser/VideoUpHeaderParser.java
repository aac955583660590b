/*
 * Reads an upload header object into a VideoHeaderVo, made up of identity fields, total size,
 * chunk count and size, and a list of chunk ids. The chunk count comes from the key chunkCout.
 * Every field is read with a required getter, so a missing key throws JSONException.
 */
package com.elranor.pad.parser;

import com.elranor.pad.domain.VideoHeaderVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUpHeaderParser extends BaseParser<VideoHeaderVo>{

	@Override
	public VideoHeaderVo parseJSON(String jsonStr) throws JSONException {
		VideoHeaderVo headerVo = null;
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			headerVo = new VideoHeaderVo();
			JSONObject jsonObject = new JSONObject(jsonStr);
			String userSystemId= jsonObject.getString("userSystemId");
			String name= jsonObject.getString("name");
			String md5= jsonObject.getString("md5");
			String format= jsonObject.getString("format");
			long totalSize=jsonObject.getLong("totalSize");
			int chunkCount= jsonObject.getInt("chunkCout");
			int chunkSize= jsonObject.getInt("chunkSize");
			List<Integer> list= new ArrayList<Integer>();
			// chunkIds is a colon-separated list, and empty pieces are dropped. For example,
			// "3:7::9" yields [3, 7, 9]. A non-numeric piece throws NumberFormatException.
			String str=jsonObject.getString("chunkIds");
			// Splitting on ":" gives one empty piece for "", which names no chunk.
			String[] split = str.split(":");
			for (int i = 0; i < split.length; i++) {
				if (split[i].length() > 0) {
					list.add(Integer.valueOf(split[i]));
				}
			}
			headerVo.setChunkCount(chunkCount);
			headerVo.setUserSystemId(userSystemId);
			headerVo.setName(name);
			headerVo.setMd5(md5);
			headerVo.setFormat(format);
			headerVo.setTotalSize(totalSize);
			headerVo.setChunkSize(chunkSize);
			headerVo.setChunkIds(list);
		}
		return headerVo;
	}

}
