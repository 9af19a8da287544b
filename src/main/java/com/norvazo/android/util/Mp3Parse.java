/*
 * Reads an MP3 file's frame header fields and estimates its play time. The constructor reads the
 * first ten bytes, skips any ID3v2 tag, then slices bits out of the frame header with getCode and
 * turns them into enums and table lookups. Version and layer are set first because getBitRate and
 * getFreequence read those fields to pick a table row. getDuration divides the file size in bits
 * by the bit rate.
 */
package com.norvazo.android.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the first 10 bytes of a file and derives the ID3v2 tag size from them, then the MPEG
 * version, layer, CRC flag, bit rate and sampling rate from the frame header, which follows the
 * tag when there is one. The file is closed before the constructor returns.
 */
public class Mp3Parse {
	 
	 public enum enum_Version{
		 MPEG2_5("00"),
		 NODESIGN("01"),
		 MPEG2_1("10"),
		 MPEG1("11");
		 
		 enum_Version(String code){
			 this.code = code;
		 }
		 
		 private String code;
		 
		 public String getCode(){
			 return this.code;
		 }
		 
		 /**
		  * Linear search on the two-bit string; returns null when no constant matches.
		  */
		 static enum_Version getVersion(String c){
			 
			 System.out.println("getVersion code="+c);
			 
			 enum_Version version = null;
			 enum_Version[] vs = enum_Version.values();
			 for (enum_Version enum_Version : vs) {
				if(enum_Version.code.equalsIgnoreCase(c)){
					version = enum_Version;
				}
			}
			 return version;
		 }
	 }
	 
	 public enum enum_Layer{
		 NODESIGN("00"),
		 Layer3("01"),
		 Layer2("10"),
		 Layer1("11");
		 
		 enum_Layer(String code){
			 this.code = code;
		 }
		 
		 private String code;
		 
		 public String getCode(){
			 return this.code;
		 }
		 
		 static enum_Layer getLayer(String c){
			 
			 System.out.println("getLayer code="+c);
			 
			 enum_Layer layer = null;
			 enum_Layer[] vs = enum_Layer.values();
			 for (enum_Layer enum_Layer : vs) {
				if(enum_Layer.code.equalsIgnoreCase(c)){
					layer= enum_Layer;
				}
			}
			 return layer;
		 }
		 
	 }
	 
	/**
	 * 比特率
	 */
	private Integer bitRate;
	 
	 /**
	  * 采样频率
	  */
	private Integer freequence;
	
	/**
	 * 版本
	 */
	public enum_Version version;
	
	/**
	 * 层
	 */
	public enum_Layer layer;
	
	/**
	 * 是否有CRC校验，true 有， false 无
	 */
	private boolean isCRC;
	
	 /**
	  * The rows are MPEG1 Layer1, MPEG1 Layer2, MPEG1 other layers, then other versions' Layer1
	  * and their other layers. The columns are the 4-bit bit rate index. Entries are bits per
	  * second, with 0 at index 0 and -1 at index 15.
	  */
	 int[][] bitrate = {
				{0, 32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000, 416000, 448000, -1},
				{0, 32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000, 384000, -1},
				{0, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000, -1},
				{0, 32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000, 224000, 256000, -1},
				{0, 8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, -1},
			};

	 /**
	  * The rows follow the two version bits: MPEG2.5, the unassigned code, MPEG2, then MPEG1. The
	  * columns are the 2-bit sampling index, with -1 at index 3.
	  */
	 int[][] samplingrate = {
			 {11025, 12000, 8000, -1},
			 {0, 0, 0, -1},
			 {22050, 24000, 16000, -1},
			 {44100, 48000, 32000, -1}
	 };
	 
	 long fileSize = 0;
	 
	 RandomAccessFile file = null;
	 
	 String fileName = "";
	/**
	 * 构造方法
	 * @param f
	 */
	public Mp3Parse(File f){
		
		try {
			
			file = new RandomAccessFile(f,"r");
			
			fileSize = file.length();
			
			fileName = f.getName();
			
			int[] buffer = new int[10];
			
			for(int i=0;i<10;i++){
				int r = file.read();
				buffer[i] = r;
				System.out.println("byte "+i+":"+r+" "+Integer.toBinaryString(r)+" "+(char)r);
			}
			
			//第一步 解析标签
			/*
			 * 字节0  0-7  characters "I"
			 * 字节1  0-7  characters "D"
			 * 字节2  0-7  characters "3"
			 * 字节6  0-6  存放标签的长度,剩余1位为0
			 * 字节7  0-6
			 * 字节8  0-6
			 * 字节9  0-6
			 */
			if(buffer[0] == 73 && buffer[1] == 68 && buffer[2] == 51){ //判断是否有ID3V2标签
				
				isVBR = true;
				
				int sizeByte1 = buffer[6];  //取到6字节 后面7位
				int sizeByte2 = buffer[7]; 
				int sizeByte3 = buffer[8];
				int sizeByte4 = buffer[9];
				
				sizeByte1 = sizeByte1& 127; //取后面7位
				sizeByte2 = sizeByte2& 127; //取后面7位
				sizeByte3 = sizeByte3& 127; //取后面7位
				sizeByte4 = sizeByte4& 127; //取后面7位
				
				// Each size byte carries 7 bits, so the weights are 2^21, 2^14, 2^7 and 1. For
				// example, bytes 0,0,2,1 give 2*128+1 = 257, so the frame header is read at offset
				// 267.
				tagTotalSize = sizeByte1*2097152+sizeByte2*16384+sizeByte3*128+sizeByte4;
				
				System.out.println("isVBR tagTtotal_size="+tagTotalSize);
				
				// The frame header starts right after the 10-byte tag header and the tag.
				file.seek(10 + tagTotalSize);
				// Only bytes 0–3 are replaced, and the lines below use just bytes 1 and 2.
				for(int i=0;i<4;i++){
					buffer[i] = file.read();
				}
			}
			
			// Without a tag, buffer[1] and buffer[2] are still the file's second and third bytes,
			// and they are read as the frame header.
			version = enum_Version.getVersion(getCode(buffer[1],3,4));
			
			layer = enum_Layer.getLayer(getCode(buffer[1], 5, 6));
			
			String isCRC_str = getCode(buffer[1], 7, 7);
			
			if("0".equalsIgnoreCase(isCRC_str)){
				//字节1 第7位 CRC校验
				isCRC = true;
			}else{
				isCRC = false;
			}
			
			// This must run after version and layer are set. For example, MPEG1 Layer3 with bits
			// 1001 gives row 2, column 9, which is 128000.
			bitRate = getBitRate(getCode(buffer[2],0,3));
			freequence = getFreequence(getCode(buffer[2], 4, 5));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (file != null) {
					file.close();
				}
				file = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * These fields are declared after the constructor, but their initialisers run before its body,
	 * so the constructor's assignments are not overwritten.
	 */
	boolean isVBR = false;
	int tagTotalSize = 0;
	
	public long getDuration(){
		// 单位：秒
		
		long duration = 0;
		
		if(bitRate!=null && bitRate!=0){
			// Gives whole seconds and counts any tag bytes as audio. For example, 4,000,000 bytes
			// at 128000 gives 32,000,000/128000 = 250.
			duration = fileSize*8/bitRate;
		}
		
		return duration;
	}
	
	@Override
	public String toString() {
		return "fileName="+fileName+" fileSize="+String.valueOf(fileSize) +" duration="+getDuration()+" bitRate="+bitRate+" freeqence="+freequence+" version="+version+" layer="+layer+" isCRC="+isCRC;
	}

	/**
	 * 得到isCRC这个字段
	 */
	public boolean getIsCRC() {
		return isCRC;
	}

	/**
	 * 计算得到的位速率
	 */
	public Integer getBitRate(String bitratecode){
		
		System.out.println("getBitRate code="+bitratecode);
		
		int columnIndex = Integer.parseInt(bitratecode, 2);
		
		int rowIndex = 0;
		
		// Any layer other than Layer1 and Layer2, including null, falls to the last row of its
		// version group.
		if(version==enum_Version.MPEG1){
			if(layer==enum_Layer.Layer1){
				rowIndex = 0;
			}else if(layer==enum_Layer.Layer2){
				rowIndex =1;
			}else{
				rowIndex = 2;
			}
		}else{
			if(layer==enum_Layer.Layer1){
				rowIndex = 3;
			}else{
				rowIndex = 4;
			}
		}
		

		return bitrate[rowIndex][columnIndex];
	}
	
	/**
	 * 采样频率
	 */
	public Integer getFreequence(String q){
		
		System.out.println("freequence code="+q);
		
		int columnIndex = Integer.parseInt(q, 2);
		
		int rowIndex = 0;
		
		// NODESIGN or a null version selects the all-zero row.
		if(version==enum_Version.MPEG2_5){
			rowIndex = 0;
		}else if(version == enum_Version.MPEG2_1){
			rowIndex = 2;
		}else if(version == enum_Version.MPEG1){
			rowIndex =3;
		}else {
			rowIndex = 1;
		}
		
		return samplingrate[rowIndex][columnIndex];
		
	}
	
	/**
	 * Pads the binary text of b to eight characters and returns characters start to end inclusive,
	 * where index 0 is the most significant bit. For example, 251 is 11111011, so 3–4 gives 11
	 * (MPEG1), 5–6 gives 01 (Layer3) and 7 gives 1. For -1 the text is 32 ones, and only its first
	 * eight characters are examined.
	 */
	String getCode(int b, int start, int end) {
	
		String code = Integer.toBinaryString(b);
		
		StringBuffer newCode = new StringBuffer();
		
		//需要补充0的个数
		int needAddsize = 8-code.length();
		for(int i=0;i<needAddsize;i++){
			newCode.insert(0, 0);
		}
		
		newCode.append(code);
		
		StringBuffer builder = new StringBuffer();
		for(int i=0;i<8;i++){
			if(i>=start&&i<=end){
				builder.append(newCode.charAt(i));
			}
		}
		
		return builder.toString();
	}
}
