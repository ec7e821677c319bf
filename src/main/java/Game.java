// Monster and GameBalance call GameUtil by this name; static members are inherited, so Game.x is GameUtil.x.
final class Game extends GameUtil {}
