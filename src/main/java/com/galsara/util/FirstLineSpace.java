package com.galsara.util;

public class FirstLineSpace {
	/**
	 * @param content 供用户填写的理财建议等文本域。
	 * @description  文本内容填充前，在首行前加空格作为缩进。  
 	 * @return 处理完后的文本。
	 */
	public static String addFirstLineSpace(String content) {
		content="       "+content;
		return content;
	}
}
