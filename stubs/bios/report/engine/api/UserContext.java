// Stand-in for the report engine's API (the engine is a host program and is not part of this project).
package bios.report.engine.api;

public class UserContext {
}
