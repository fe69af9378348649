// Stand-in for the ProcessManager helper used with libsuperuser: lists the running processes by
// running `ps -A -o user,pid,args` and reading each line after the header as user, pid and
// command line; a process's name is the first word of its command line (argv[0], which for an
// Android app process is its package name). When ps cannot run, the list is empty.
package eu.chainfire.libsuperuser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProcessManager {

    public static class Process {
        public final int pid;
        public final String name;

        Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }
    }

    public static List<Process> getRunningProcesses() {
        List<Process> processes = new ArrayList<>();
        try {
            java.lang.Process ps = new ProcessBuilder("ps", "-A", "-o", "user,pid,args").start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream(), "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+", 3);
                if (columns.length == 3 && columns[1].matches("\\d+")) {
                    processes.add(new Process(Integer.parseInt(columns[1]), columns[2].split("\\s+")[0]));
                }
            }
            reader.close();
            ps.waitFor();
        } catch (IOException e) {
            Log.w("ProcessManager", "ps failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return processes;
    }
}
