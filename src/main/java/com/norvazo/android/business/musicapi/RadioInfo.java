/*
 * Wraps an MRadioInfo record. It builds the image URL from the server image prefix and fetches the
 * song list through the radio list DAO by the record's id.
 */
package com.norvazo.android.business.musicapi;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.dao.MusicListDao;
import com.norvazo.android.business.musicapi.model.MRadioInfo;
import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;

public class RadioInfo implements Serializable {

	private MRadioInfo radioTrace;
	
	public RadioInfo(){
		
	}
	
	public RadioInfo(MRadioInfo radioTrace){
		this.radioTrace = radioTrace;
	}
	
	public MRadioInfo getmRadioTrace() {
		return radioTrace;
	}

	public void setMRadioTrace(MRadioInfo mRadioTrace) {
		this.radioTrace = mRadioTrace;
	}

	public String getPicUrl(){
		// Both this and getMusicList dereference radioTrace, so an instance from the no-arg
		// constructor needs setMRadioTrace first.
		return HycsConst.SERVER_IMAGE + radioTrace.picurl;
	}
	
	public MusicList getMusicList(int startpos, int count) {
		
		return MusicListDao.getMusicList_Radio(radioTrace.id, startpos, count);
	}

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(RadioInfo.class, this);
	}

}
