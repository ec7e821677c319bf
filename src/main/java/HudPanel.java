/**
 * Declares a package-private final class that holds no fields or methods.
 */
final class HudPanel {
}
