/*
 * Copies streams in 4096-byte chunks and collects a whole stream into a byte array. copy and
 * toByteArray both go through copyLarge, which reads until the end of the stream and closes
 * neither stream.
 */
package cn.taldeno.core.util.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 处理io的工具类
 */
public class IOUtil {
	
	
	public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // More than Integer.MAX_VALUE bytes cannot fit in an int, so -1 is returned even though
        // the data has already been copied.
        if (count > 2147483647) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input,OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
    /**
     * 将inputStream保存为byte数组
     * @param input
     * @return
     * @throws IOException
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

}
