/*
 * Lists Windows network hosts and their shared disks by running the net view command and parsing
 * its text output. executeProcess returns a command's standard output as newline-ended lines.
 * getServers turns host lines into bare host names, and getTopLevel turns a host's Disk lines into
 * share names. main chains the two and prints each share's entries through a UNC path.
 */
package com.peldaria.enterprise.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class FileNetworkManager {
    /**
     * Closes the child's stdin at once so a command that reads input sees end of stream; a read
     * error just ends collection and returns whatever lines were gathered.
     */
    private String executeProcess(String processString) throws Exception {
        Process process = Runtime.getRuntime().exec(processString);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        PrintWriter writer = new PrintWriter(process.getOutputStream());

        writer.close();
        StringBuilder strBuffer = new StringBuilder();

        String line = null;
        try {
            line = reader.readLine();
            while (line != null) {
                strBuffer.append(line + "\n");
                line = reader.readLine();
            }
        } catch (Exception e) {
            // dont care
        }
        reader.close();
        process.destroy();
        return strBuffer.toString();
    }

    public ArrayList<String> getServers() throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : executeProcess("" + "net view").split("\n")) {
            // Example: the line "\\HOST1   some comment" becomes HOST1 once the two backslashes
            // and everything after the first whitespace are dropped.
            if (path.startsWith("\\\\"))
                paths.add(path.trim().substring(2).split("\\s+")[0]);
        }
        return paths;
    }

    public ArrayList<String> getTopLevel(String server) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : executeProcess("" + "net view " + server).split("\n")) {
            if (path.trim().endsWith("Disk")) {
                // Example: "Public     Disk" yields Public, because the text before the last Disk
                // is trimmed.
                paths.add(path.substring(0, path.lastIndexOf("Disk")).trim());
            }
        }
        return paths;
    }

    public static void main(String[] args) throws Exception {
        FileNetworkManager np = new FileNetworkManager();
        for (String s : np.getServers()) {
            System.out.println(s);
            for (String s2 : np.getTopLevel(s)) {
                System.out.println("\t" + s2);
                for (String s3 : new File("\\\\" + s + "\\" + s2).list()) {
                    System.out.println("\t\t" + s3);
                }
            }
        }
    }

}
