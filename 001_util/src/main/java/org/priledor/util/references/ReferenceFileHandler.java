/*
 * Reads and writes a line-based reference format in which each line holds elements ended by a plus
 * or a quote, as in key+v1+v2'. The readers scan a char buffer, carrying a partly read element to
 * the front before each refill and doubling the buffer when one element fills it. The first
 * element of a line is the key and later ones are values. readSimpleReferences keeps the last
 * value per key, while readReferences inverts the relation, so reading back a writeReferences file
 * yields the reverse map. Readers and writers both use the platform default charset.
 */
package org.priledor.util.references;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReferenceFileHandler {

    /**
     * Example: the line a+b+c' yields {a=c}, since each value after the key overwrites the one
     * before; a line with only a key, such as a', adds nothing, and an empty file returns an empty
     * map.
     */
    public static Map<String,String>  readSimpleReferences(File file) throws IOException{
        Map<String,String> map = new HashMap<String,String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        int buffSize = 8192;
        char[] cb = new char[buffSize];
       
        // p is the scan position and b the start of the current element, both as indexes into cb.
        int p = 0;
        int b = 0;
        char c;
       
        char[] element;
        // True until the first element of a line has been taken as its key; each newline sets it
        // again.
        boolean key=true;
        String keyId = null;
        String id=null;
        int len_read = reader.read(cb, 0, buffSize);
        while (true) {
            while (p < len_read) {

                // A newline restarts both the element and the key, so text between the closing
                // quote and the newline, such as a carriage return, and any unterminated element
                // on the line are dropped.
                if ((c=cb[p]) == '\n') {
                   b=p+1;
                   key = true;
                } else if (c == '\'' || c=='+') {
                   element = new char[p - b];

                   System.arraycopy(cb, b, element, 0, element.length);
                   id = String.valueOf(element);
                   b=p+1;
                   if (key) {                
                        keyId=id;
                        key=false;
                    } else {
                        map.put(keyId, id);
                    }
                }
                p++;
            }
            // move the unfinished element to the start of the buffer and refill
            int child_length = 0;
            // The chars from b to len_read hold no delimiter or newline, so they are the partly
            // read element to carry over.
            if (b < len_read) {
                child_length = len_read - b;
                System.arraycopy(cb, b, cb, 0, child_length);            
            }
                     
            int count = reader.read(cb, child_length, cb.length-child_length);
            // buffer is full with a single element: grow it
            while (count == 0) {
                char[] tmp = new char[cb.length*2];
                System.arraycopy(cb, 0, tmp, 0, cb.length);
                cb = tmp;
                count = reader.read(cb, cb.length/2, cb.length/2);
            }
            if (count > 0) {
                // p equals len_read after the scan, so p and b become 0 and scanning restarts over
                // the carried element, which is passed over again without effect.
                p -= len_read;
                len_read = child_length + count;
                b=p;
            } else {
                reader.close();
                return map;
            }
        }
    }

    
    /**
     * Maps each value to the set of keys that list it: a+b+c' gives {b=[a], c=[a]}, and a second
     * line d+b' adds d to the set under b.
     */
    public static Map<String,Set<String>>  readReferences(File file) throws IOException {
        Map<String,Set<String>> map = new HashMap<String,Set<String>>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        int buffSize = 8192;
        char[] cb = new char[buffSize];
       
        int p = 0;
        int b = 0;
        char c;
       
        char[] element;
        boolean key=true;
        String keyId = null;
        String id=null;
        int len_read = reader.read(cb, 0, buffSize);
        while (true) {
            while (p < len_read) {

                if ((c=cb[p]) == '\n') {
                   b=p+1;
                   key = true;
                } else if (c == '\'' || c=='+') {
                   element = new char[p - b];

                   System.arraycopy(cb, b, element, 0, element.length);
                   id = String.valueOf(element);
                   b=p+1;
                   if (key) {                
                        keyId=id;
                        key=false;
                    } else {
                        addReference(map,keyId,id);
                    }
                }
                p++;
            }
            // move the unfinished element to the start of the buffer and refill
            int child_length = 0;
            if (b < len_read) {
                child_length = len_read - b;
                System.arraycopy(cb, b, cb, 0, child_length);            
            }
                     
            int count = reader.read(cb, child_length, cb.length-child_length);
            // buffer is full with a single element: grow it
            while (count == 0) {
                char[] tmp = new char[cb.length*2];
                System.arraycopy(cb, 0, tmp, 0, cb.length);
                cb = tmp;
                count = reader.read(cb, cb.length/2, cb.length/2);
            }
            if (count > 0) {
                p -= len_read;
                len_read = child_length + count;
                b=p;
            } else {
                reader.close();
                return map;
            }
        }
    }

    public static void writeSimpleReferences(Map<String, String> map, File file) throws IOException {
        FileWriter fw = new FileWriter(file);
            // Keys and values are written as they are, so one containing a plus, a quote or a
            // newline would split into extra elements when read back.
            for (Map.Entry<String, String> e : map.entrySet()) {
        	fw.write(e.getKey()+"+"+e.getValue()+"'\n");
            }
        fw.close();
    }

    public static void writeReferences(Map<String, Set<String>> map, File file) throws IOException {
        FileWriter fw = new FileWriter(file);
        for (Map.Entry<String, Set<String>> e : map.entrySet()) {
            fw.write(e.getKey());
            for (String ref : e.getValue()) {
                fw.write("+"+ref);
            }
            // An entry with an empty set is written as key' alone, which readReferences skips.
            fw.write("\'\n");
        }
        fw.close();
    }

    /**
     * Files from under the key to; the HashSet absorbs a repeated pair.
     */
    private static void addReference(Map<String, Set<String>> map, String from, String to) {
	if (map.containsKey(to)) {
	    map.get(to).add(from);
	} else {
	    Set<String> referrers = new HashSet<String>();
	    referrers.add(from);
	    map.put(to, referrers);
	}
    }

}
