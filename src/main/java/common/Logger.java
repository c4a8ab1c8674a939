package common;

/**
 * The same static logger as Logger2, under the name some handlers import.
 */
public class Logger extends Logger2 {
}
