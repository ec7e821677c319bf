import javax.microedition.lcdui.Graphics;

public final class Dialog extends Actor {

    public int target;
    public int[] actions;
    public short[] choices;
    public int[][] groups = null;// 两层选择文章组
    public short pick;// 选择标记
    public Item2 step = null;
    public boolean triggered = false;
    public byte delay;
    public int phase;

    public Dialog(int x, int y, short type, int[] action) { // 点击对话
        this.type = type;
        posX = x;
        posY = y;
        init(action);
    }

    /**
     * This constructor does not call init, so choices and frames stay unset, and actions is used
     * exactly as passed.
     */
    public Dialog(int x, int y, short type, int[][] group, int[] action) { // 人物对话
        actions = action;
        this.type = type;
        posX = x;
        posY = y;
        groups = group;
    }

    private void init(int[] action) {
        switch (type) {
            case 1: // 快速对话
                choices = new short[]{97, 98, 99};
                actions = new int[]{0, 1, 3, 2};
                setSheet(GameUtil.npcSheet1);
                break;
            case 2: // 快速对话
                choices = new short[]{94, 95, 96};
                actions = new int[]{0, 1, 6};
                setSheet(GameUtil.npcSheet2);
                break;
            case 3: // 快速对话
                choices = new short[]{91, 92, 93};
                actions = new int[]{0, 4, 5};
                setSheet(GameUtil.npcSheet3);
                break;
            case 8: // 指令
                 actions = action;
                 target = 0;                
                 setSheet(GameUtil.doorSheet); 

                 // A command whose first action is 0 starts with value 1.
                 if(actions[0]==0){
                     setAction(1);                    
                 }
                break;
            case 41: // 战斗获胜
                actions = action;
                setSheet(GameUtil.effectSheets[8]);
                break;
            case 42: // 战斗失败
                 setSheet(GameUtil.effectSheets[1]);
                break;
            case 50: // 物品获得
                actions = action;
                // The Item2 is built only to read its value. It is dropped again after setAction,
                // so only target keeps the number.
                step = new Item2(actions[0]);
                target = step.index;
                setSheet(GameUtil.itemIconSheet);

                setAction(target);

                step = null;
                break; 
            case 51: // 升级
                actions = action;
                target = actions[0];   
                setSheet(GameUtil.boxSheet); 
                setAction(target);
                break;
            case 53: // 迟滞回合
                actions = action;
                break;
        }
    }

    public final void paint(Graphics g) {
        int x = getScreenX();
        int y = getScreenY();

        switch (type) {
            case 0: // 对话
                break;

            case 1: // 快速对话
            case 2: // 快速对话
            case 3: // 快速对话
                draw(g, x, y);
                
                
                if(triggered){
                    GameUtil.drawText(g,"按确认对话",x,y-70,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                }

                break;

            case 8: // 指令
                // Commands 0 and 3 are drawn only once the transition has ended; any other command
                // is drawn at once.
                switch (actions[0]) {
                    case 0: // 转场完成
                    case 3:
                        if (GameUtil.inputLock == 0) {
                            draw(g, x, y);
                            // The prompt appears only when pressedSwitch[0] is 1, and pressedSwitch[1]
                            // selects it: 0 goes back a scene, 1 goes on to the next, 3 returns to
                            // the village. Any other value draws no text.
                            if (GameUtil.pressedSwitch[0] == 1) {
                                                     
                                switch (GameUtil.pressedSwitch[1]) {
                                    case 0: 
                                        GameUtil.drawText(g,"按确认返回上个场景",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                                        break;
                                        
                                    case 1: // 1 前进,下一个关卡
                                        GameUtil.drawText(g,"按确认进入下个场景",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);                                       
                                        break;
                                        
                                    case 3: // 返回 
                                        GameUtil.drawText(g,"按确认返回村庄",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                                        break;
                                }
                            }
                        }
                        break;

                    default:

                        draw(g, x, y);
                        
                        if (GameUtil.pressedSwitch[0] == 1) {
                            switch (GameUtil.pressedSwitch[1]) {
                                case 0: 
                                    GameUtil.drawText(g,"按确认返回上个场景",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                                    break;
                                case 1: // 1 前进,下一个关卡
                                    GameUtil.drawText(g,"按确认进入下个场景",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                                    break;
                                case 3: // 返回 
                                    GameUtil.drawText(g,"按确认返回村庄",120,160,Graphics.TOP|Graphics.HCENTER,0xffffff,0x235e8);
                                    break;
                            }
                        }
                        break;
                }
                break;

            case 52: // 遭遇战斗
            case 53: // 迟滞回合
                break;
                
            default:
                draw(g,x,y);
            break;
        }
    }
 
    public final boolean update() {
        // A delay of -1 means the dialog only ticks; once advanceFrame() returns true the delay becomes
        // -2, and normal updating starts on the next frame.
        if(delay==-1){
            if(advanceFrame()){
               setDelay((byte) -2);
            }
            return false;
        }
        // Nothing below runs unless the engine allows this actor to update this frame.
        if (!GameUtil.isActorNearScreen(this)) {
            return false;
        }
        boolean finish = false;

        switch (type) {
            case 0:
                GameState.updateScriptZone(this);
                break;
                
            case 1: // 快速对话
            case 2: // 快速对话
            case 3: // 快速对话
                GameState.updateTalk(this);
            // Types 1 to 3 have no break after updateTalk, so they fall through and then run
            // the type 8 command logic on actions[0].
            case 8: // 指令
                switch (actions[0]) {
                    case 0:
                    case 3:
                        // Commands 0 and 3 wait for GameUtil.inputLock to reach 0 before
                        // finishing, so a dialog shown during a scene transition stays open until
                        // the transition ends.
                        if (GameUtil.inputLock == 0 && GameState.updateSwitch(this)) { // 对话动画完成 finish=true;
                            finish = true;
                        }
                        break;
                        
                    default:
                        if (GameState.updateSwitch(this)) {
                            finish = true;
                        }
                        break;
                }
                break;
                
            case 41: // 战斗获胜
                if (GameState.updateGate(this)) {
                    finish = true;
                }
                break;
            case 42: // 战斗失败
                // A lost battle only advances its animation once phase reaches 1, and this path
                // never returns true.
                if (phase == 1) {
                    advanceFrame();
                }
                break;
            case 50: // 物品获得
                GameState.updateItemPickup(this);
                break;
            case 51:// 升级
                GameState.updateChest(this);
                break;
            case 53: // 迟滞回合
                GameState.updateBreakZone(this);
                break;
            default:
                break;
        }
        return finish;
    }

    public final void setDelay(byte delay) {
        this.delay = delay;
    }

    public final void chooseRandom(GameScreen3 game) {
        // Picks one entry from choices with GameUtil.randomRange over 0 to length-1. choices is set only
        // for types 1 to 3, so this needs one of those types.
        pick = choices[GameUtil.randomRange(0, choices.length - 1)];
        GameUtil.panel.showPage(5);
        game.setState((byte) 16);
    }

    /**
     * Appends a single 1 to actions unless a 1 is already there. For example, {0,4,5} becomes
     * {0,4,5,1}, while {0,1,6} stays as it is.
     */
    public final void addFlag(){
        boolean check = false;
        // 检测等于1 有无   
        for(int i=0;i<actions.length;i++){
            if(actions[i]==1){
                check=true;
            }
        }
        
        if(check==false){
            // 扩展fi        
            int[] fi = actions;
            actions = new int[fi.length+1];

            for(int i=0;i<fi.length;i++){
                actions[i] = fi[i];
            }
            actions[actions.length-1]=1;
        }
    }
    /**
     * Shrinks actions by exactly one slot when any 1 is present. For example, {0,1,6} becomes
     * {0,6}.
     */
    public final void removeFlag(){
        boolean check = false;
        // 检测等于1 有无   
        for(int i=0;i<actions.length;i++){
            if(actions[i]==1){
                check=true;
            }
        }
        if(check==true){
            int[] fi = actions;
            actions = new int[fi.length-1];
            
            // 复制时跳过值为1的元素
            for(int i=0,ii=0;i<actions.length;i++){
                     if(fi[ii]==1){ii++;}
                    actions[i]=fi[ii];
                    ii++;
            }  

        }

    }
}
