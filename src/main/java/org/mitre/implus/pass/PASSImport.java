/*
 * Treats each argument as a PASS file and hands the files in order to one shared SAXParserPASS,
 * printing a pass or fail line for each. Afterwards it closes the shared database connection.
 */
package org.mitre.implus.pass;

import java.io.File;

import org.mitre.implus.DB;

/**
 * This is main() for PASSImport.
 *
 */
public class PASSImport {

    public static void main (String[] args) throws Exception {
        boolean validate = true;
        boolean ret;
        
        // usage() only prints, so with no arguments the loop is skipped and disconnect still runs.
        if (args.length < 1)
            usage();

        SAXParserPASS parser = new SAXParserPASS();

        for (String filename: args) {
            File file = new File(filename);

            System.out.println("Importing file " + filename);
            if (validate)
                ret = parser.validateFile(file);
            else
                ret = parser.parseFile(file);

            if (!ret)

                System.out.println("  :{ Import FAILED for " + filename);
            else
                System.out.println("  :) Import PASSED for " + filename);
        }

        DB.conn.disconnect();
    }

    public static void usage () {
        System.out.println("Usage: PASSImport <file1.xml> [<file2.xml> ...]");
    }
}
