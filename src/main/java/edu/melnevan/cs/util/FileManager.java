/*
 * Reads source files into strings through a per-path cache held by Demo.projectExt, loads a
 * serialized Project from disk, and extracts character ranges of a file.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

public class FileManager {

	private static final int DEFAULT_BUFFER_SIZE = 100000;

	/**
	 * The cache is keyed by absolute path only, so a later call returns the first text read
	 * whatever encoding it asks for. A null or blank encoding uses the platform default charset;
	 * any read failure returns null and caches nothing.
	 */
	public static String file2String(File file, String encoding) 
	{
		String fName = file.getAbsolutePath();
		String fString = Demo.projectExt.getStringOfFile(fName);
		
		if(fString != null){
			return fString;
		}
		
		InputStreamReader reader = null;
		StringWriter writer = new StringWriter();
		try {
			if (encoding == null || "".equals(encoding.trim())) 
			{
				FileInputStream fis = new FileInputStream(file);
				reader = new InputStreamReader(fis);
			} else {
				reader = new InputStreamReader(new FileInputStream(file), encoding);
			}
			char[] buffer = new char[DEFAULT_BUFFER_SIZE];
			int n = 0;
			while (-1 != (n = reader.read(buffer))) {
				writer.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		String ret = writer.toString();
		Demo.projectExt.setStringOfFile(fName, ret);
		return ret;
	}
	
	public static void savePPTs(Project pro) throws FileNotFoundException, IOException
	{
	}
	
	public static Project getPPTs(String proPath) throws FileNotFoundException, IOException, ClassNotFoundException
	{
		// The project is stored beside proPath with ".out" appended; a missing file or an object
		// that is not a Project gives null.
		File f = new File(proPath +  ".out");
		if(f.exists()){
			ObjectInputStream oin;
			oin = new ObjectInputStream(
					new FileInputStream(proPath + ".out"));
			Object proObj = oin.readObject();
			oin.close();
			if(proObj != null && proObj instanceof Project){
				
				return  ((Project) proObj);
				
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * seg holds the start and end character offsets, with the end exclusive as in substring; a
	 * null file name yields an empty string.
	 */
	public static String getFileSeg(String fileName, ArrayList<Integer> seg)
	{
		if(fileName == null){
			return "";
		}
		File file = new File(fileName);
		String str = FileManager.file2String(file, "utf-8");
		return str.substring(seg.get(0), seg.get(1));
	}
}
