/*
 * Looks up the domain id and domain name from a JVM system property first, then from a bootstrap
 * properties file under the jalrevik home directory or, failing that, the user's home directory.
 * The file's bytes are XORed with a pseudo-random byte stream from java.util.Random seeded by the
 * byte count, so the same hashData call both encodes and decodes. getProperties reads and decodes
 * a stream into Properties, writeProperties encodes Properties to a file, and main wraps both as
 * an encode/decode command-line tool. Both looked-up values are cached in static fields once they
 * are non-empty.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

/**
 * Utility for decoding encoded bootstrap resources in the jalrevik directory
 * 
 */
public class BootstrapUtil
{
    private static final String JALREVIK_HOME_DIR = "jalrevik.home";
    private static final String DEFAULT_JALREVIK_DIR = "jalrevik";
    private static final String BOOTSTRAP_NAME = "zoom.bootstrap";
    private static final String DOMAIN_ID = "domain.id";
    private static final String DOMAIN_ID_KEY = "com.jalrevik.control.api.domain.id";
    private static final String DOMAIN_NAME = "domain.name";
    private static final String DOMAIN_NAME_KEY = "com.jalrevik.control.api.domain.name";
    /**
     * Filled lazily by the getters and reused once they hold a non-empty value.
     */
    private static String domainId;
    private static String domainName;

    public static String getDomainId()
    {
        if (!APIUtil.hasValue(domainId))
        {
            // The default argument is evaluated before getProperty runs, so the bootstrap file is
            // read even when the system property is set; a null or empty result is not cached, so
            // the lookup repeats on the next call.
            domainId = System.getProperty(DOMAIN_ID_KEY, getBootstrapValue(DOMAIN_ID));
        }
        return domainId;
    }

    public static String getDomainName()
    {
        if (!APIUtil.hasValue(domainName))
        {
            domainName = System.getProperty(DOMAIN_NAME_KEY, getBootstrapValue(DOMAIN_NAME));
        }
        return domainName;
    }

    /**
     * Returns null when neither location has the file, when reading it fails, or when the key is
     * absent.
     */
    private static String getBootstrapValue(final String bootstrapKey)
    {
        // When jalrevik.home is unset, the path begins with the text "null".
        File file = new File(System.getProperty(JALREVIK_HOME_DIR) + File.separator + DEFAULT_JALREVIK_DIR, BOOTSTRAP_NAME);

        //lets see if the home has been set
        if (!file.exists())
        {
            // Overwrites the jalrevik.home system property for the whole JVM with user.home once the
            // first location has no bootstrap file.
            System.setProperty(JALREVIK_HOME_DIR, System.getProperty("user.home"));
            // Second candidate: user.home followed by the jalrevik directory and the bootstrap
            // file name.
            file = new File(System.getProperty(JALREVIK_HOME_DIR) + File.separator + DEFAULT_JALREVIK_DIR, BOOTSTRAP_NAME);
            if (!file.exists())
            {
                return null;
            }
        }

        // Starts empty so that an IOException below still ends in getProperty returning null
        // rather than an exception.
        Properties props = new Properties();
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            props = getProperties(fis);
        }
        catch (IOException e)
        {
            LogUtil.logError(ResourceHandler.getLog(), "exception trying to get bootstrap properties", e);
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ignored)
                {

                }
            }
        }

        return props.getProperty(bootstrapKey);
    }

    /**
     * Get Properties from the input stream
     * 
     * @param is
     * @return
     * @throws IOException
     */
    private static Properties getProperties(final InputStream is)
        throws IOException
    {
        // Throws IOException from reading or loading; the caller logs it and falls back to empty
        // properties.
        Properties props = new Properties();

        ByteArrayOutputStream bos = null;
        try
        {
            byte[] buff = new byte[1024];
            bos = new ByteArrayOutputStream();
            int read = 0;
            // The whole stream is buffered before decoding because the XOR stream is seeded by the
            // total byte count; decoding part of the data would use a different stream.
            while ((read = is.read(buff, 0, buff.length)) != -1)
            {
                bos.write(buff, 0, read);
            }
            bos.flush();
            bos.close();
            buff = bos.toByteArray();
            // Decodes the buffer in place; the result is text in the format Properties.load
            // expects.
            buff = hashData(buff);

            ByteArrayInputStream bis = new ByteArrayInputStream(buff);
            props.load(bis);
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e)
                {

                }
            }
        }

        return props;
    }

    /**
     * Encode properties to a file
     * 
     * @param filePath The name of the encoded file
     * @param props The props to write to the encoded file
     * @param comments Put in a dated comment
     * @throws IOException if there is a problem
     */
    private static void writeProperties(final String filePath, final Properties props, final String comments)
        throws IOException
    {

        // All three arguments are required; a null for any of them fails before the output file is
        // opened.
        if (filePath == null || props == null || comments == null)
        {
            throw new IllegalArgumentException("You must supply a file path, props and comments");
        }

        ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(filePath);
            bos = new ByteArrayOutputStream();
            // Stored to memory first so the full byte count, and therefore the seed, is known
            // before encoding.
            props.store(bos, comments);
            // lets encode
            byte[] buff = bos.toByteArray();
            buff = hashData(buff);
            fos.write(buff);
            fos.flush();
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e)
                {
                }
            }

            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * The array is changed in place and the same array is returned. java.util.Random gives the
     * same sequence for the same seed, so applying this twice restores the input: a 3-byte array
     * is XORed with the first 3 bytes from a generator seeded with 3, and running it again on the
     * result XORs the same bytes back out. An empty array comes back unchanged.
     */
    private static byte[] hashData(final byte[] data)
    {
        long seed = data.length;
        Random r = new Random(seed);

        byte[] hash = new byte[data.length];
        r.nextBytes(hash);

        // xor with a random stream seeded by the data length
        for (int x = 0; x < data.length; x++)
        {
            data[x] ^= hash[x];
        }
        return data;
    }

    /**
     * Utility to encode or decode properties
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args)
        throws Exception
    {
        // Exactly three arguments are required: a mode, an input file and an output file.
        String usuage = "Invalid arguments. Usuage java BoostrapUtil <encode|decode> <infile> <outfile>";
        if (args.length != 3)
        {
            System.err.println(usuage);
            System.exit(1);
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try
        {
            // The timestamp only goes into the comment header of the written file.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // get current date time with Date()
            Date date = new Date();
            String dateStamp = dateFormat.format(date);

            // The mode is matched case-insensitively. Encode reads a plain properties file, and
            // decode writes one. Any other mode prints an error and returns without a non-zero
            // exit status.
            if (args[0].equalsIgnoreCase("encode"))
            {
                fis = new FileInputStream(args[1]);
                Properties props = new Properties();
                props.load(fis);
                writeProperties(args[2], props, "Encoded on " + dateStamp);
                System.out.println("Successfully encoded: " + args[2] + "\n");
            }
            else if (args[0].equalsIgnoreCase("decode"))
            {
                fis = new FileInputStream(args[1]);
                // lets decode
                Properties props = getProperties(fis);
                fos = new FileOutputStream(args[2]);
                props.store(fos, "Decoded on " + dateStamp);
                System.out.println("Decoded " + args[1] + " and stored in the file " + args[2]);
            }
            else
            {
                System.err.println("Error invalid mode submitted: " + args[0] + " " + usuage);
            }
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
    }
}
