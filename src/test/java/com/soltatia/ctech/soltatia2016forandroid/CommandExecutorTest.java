/*
 * Checks that CommandExecutor.execute runs a command array, either in a given working folder or,
 * when the folder is null, in the JVM's own folder. It returns standard output followed by
 * standard error as one string, and an empty string when the folder or the command cannot be
 * found.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandExecutorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommandExecutor executor = new CommandExecutor();

    @Test
    public void returnsStdoutAndStderrTogetherFromTheGivenOrDefaultFolder() throws Exception {
        // The path is made canonical so that any symlinks in the temporary folder's path are
        // resolved, matching the physical path that pwd prints.
        String dir = folder.getRoot().getCanonicalPath();
        // Standard output comes first only because pwd runs before echo in the same shell; both
        // lines end in a newline.
        assertEquals(dir + "\nto stderr\n",
                executor.execute(new String[] {"sh", "-c", "pwd; echo to stderr >&2"}, dir));
        // A null folder falls back to the folder in the JVM's user.dir property.
        assertEquals(System.getProperty("user.dir") + "\n", executor.execute(new String[] {"pwd"}, null));
    }

    @Test
    public void returnsNothingWhenTheFolderOrTheCommandIsMissing() {
        // The folder does not exist, so the expected result is an empty string and not an
        // exception.
        assertEquals("", executor.execute(new String[] {"pwd"}, folder.getRoot() + "/missing"));
        assertEquals("", executor.execute(new String[] {"no-such-command-here"}, null));
    }
}
