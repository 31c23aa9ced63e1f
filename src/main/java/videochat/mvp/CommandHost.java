/*
 * Empty abstract type; the command loop constructor accepts one and ignores it.
 */
package videochat.mvp;

public abstract class CommandHost {
}
