package javax.microedition.lcdui;

/**
 * A class designed to mimic the J2ME Command class. The engine runs without commands, so it only
 * names the type that MainLogic.onCommandAction takes.
 */
public class Command {
}
