import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameMidlet extends GameBase
{
   private static int   gameState     = -1;
   private static int   pendingState  = -4;
   public static boolean running        = true;
   private static boolean isSupportVibration = false;
   private static boolean gridActive     = false;
   private static boolean noticeStatus   = false;
   private static boolean isDemo         = false;       // demo version flag
   private static boolean lastFoldBoolean    = false;
   private static int   fadeValue        = 0;
   private static FrameSet boardView     = null;
   private static int   bounceValue     = 0;
   private static int   cursorIndex      = 0;
   private static FrameSet backgroundImage2 = null;
   private static int   cursorTime  = 0;
   private static int   animPhase      = 0;
   private static boolean hasSave         = false;
   private static byte[]  playerFlags;
   private static byte[]  configData;
   private static byte[][] levelGrid;
   private static boolean[] visited;
   private static boolean[] groupDone;
   private static boolean[] cellCleared;
   private static boolean[] collectedItems;
   private static int   bonusTimer      = 0;
   private static int   activeFont;
   private static int[] counters = new int[3];
   private static int[] slotTargets = new int[3];
   private static int[] slotDefaults = { -1, 15, 5 };
   private static int   activeSlot   = 0;
   private static int   statusY = 0;
   private static int   bestTime  = 0;
   private static int   boxHeight      = 0;
   private static int   lastIndex    = -1;
   private static int   cursorOffset  = 0;
   private static int   panelTop  = 0;
   private static int   leftLabelIndex;
   private static int   bottomMargin  = 0;
   private static boolean introRunning   = true;
   private static int   bonus = 0;
   private static int[] cooldowns = { 0, 0, 0, 0, 0, 0, 0 };
   private static int   animPhase2 = 0;
   private static boolean bossActive = false;
   private static boolean backPressed  = false;
   private static boolean repeatBlocked  = false;
   private static int   exitCode         = 0;
   private static boolean aboutVisible   = false;
   private static boolean aboutDirty     = false;
   private static int[] keyBindings = null;
   private static boolean gridDirty      = false;
   private static int   gridHeight      = 0;
   private static boolean gridVisible    = false;
   private static int[] screenBounds = null;
	private static void loadGame()
	{
	    Device.reset();
	    initGameData();
		pendingState = -1;
	    setState(7);
	    try
	    {
	        Thread.sleep(100L);
	        
	        // Read the saved game from the 'data0' record
	        byte[] array = GameCanvas.loadRecord("data0", 0);
	        ByteArrayInputStream data = new ByteArrayInputStream(array);
	        DataInputStream inStream;
	        if ((inStream = new DataInputStream(data)).readBoolean())
	        {
	            collectedItems[46] = true;
	        }
	        
	        // Screen and variant are applied with false here, whereas newGame passes true for the
	        // same calls.
	        enterScreen(inStream.readByte(), false);
	        setVariant(inStream.readByte(), false);
	        
	        activeFont = inStream.readByte(); 
	        
	        counters[1] = inStream.readByte();
	        counters[2] = inStream.readByte();

	        slotTargets[0] = inStream.readByte();
	        slotTargets[1] = inStream.readByte();
	        slotTargets[2] = inStream.readByte();
	        
	        activeSlot = inStream.readByte();
	        setProgress(inStream.readByte());
	        boxHeight = inStream.readInt();
	        bestTime = inStream.readInt();
	        statusY = inStream.readInt();
	        hasSave = inStream.readBoolean();
	        
	        // The boolean arrays are sized by initGameData, so their current lengths decide how
	        // many flags are read from the record.
	        for (int i = 0; i < cellCleared.length; i++) {
	        	if (cellCleared[i] = inStream.readBoolean()) {
	                cellCleared[i] = true;
	            }
	        }
	        
	        for (int i = 0; i < visited.length; i++) {
	        	if (visited[i] =  inStream.readBoolean()) {
	        		visited[i] = true;
	        	}
	        }
	        
	        // Only completed groups are stored as true; group i maps to id 145 + i * 7, so group 2
	        // becomes 159.
	        int i2 = groupDone.length;
	        for (int i = 0; i < i2; i++)
	        {
	            if( inStream.readBoolean()) {
	                int n = 145 + i * 7;
	                markGroupDone(n);
	            }
	        }
	        
	        // Each slot is stored as two ints, value then count; a value of -1 or 0 is kept but
	        // not activated.
	        for (int i = 0; i <  Device.slotIds.length; i++) {
	        	Device.slotValues[i] = gridHeight = inStream.readInt();
	        	if( gridHeight != -1 &&  gridHeight != 0) Device.addItem( gridHeight);
	            Device.slotCounts[i] = gridHeight = inStream.readInt();
	        }
	        
	        for(int i = 0; i < playerFlags.length; i++ ){
	        	playerFlags[i] = inStream.readByte(); 
	        }
	        
	        for(int i = 0; i < levelGrid.length; i++){
	        	// Each levelGrid row holds exactly three bytes in the record.
	        	for(int j = 0; j < 3; j++){
	        		levelGrid[i][j] = inStream.readByte();
	        	}
	        }
	        
	        for(int i = 0; i < configData.length; i++){
	        	configData[i] = inStream.readByte();
	        }
 	        
	        for(int i = 0; i < collectedItems.length; i++){
	        	if(collectedItems[i] = inStream.readBoolean()){
	        		collectedItems[i] = true;
	        	}
	        }
	      
	        bossActive  = inStream.readBoolean();
	        backPressed   = inStream.readBoolean();
	        repeatBlocked   = inStream.readBoolean();
	        
	        inStream.close();
	        data.close();
	    }
	    catch (Exception ex)
	    {
	        GameBase.logError(ex.getMessage());
	    }
	    
	    loadSprites(bonusTimer);
	    // Without save data, no level is prepared and the save and grid flags are cleared.
	    if (hasSaveData())
	    {
	        selectLayout();
	        // Reachability is restored from the saved boxHeight and bestTime instead of the
	        // new-game values 30 and 1.
	        highlightReachable(boxHeight, bestTime, false);
	        updateGameState();
	        initGameScreen();
	        introRunning = true;
	        // A saved in-level game resumes level statusY with music; otherwise the game
	        // switches to sub-state 2.
	        if (hasSave)
	        {
	            Music.start();
	            changeSubState(0);
	            enterLevel(statusY);
	        }
	        aboutDirty = false;
	        isSupportVibration = false;
	        if (!hasSave)
	        {
	            changeSubState(2);
	        }
	        gridActive = false;
	        gridVisible = false;
	    }
	    else
	    {
	        gridDirty = false;
	        hasSave = false;
	        gridVisible = false;
	        gridActive = false;
	    }
	    running = false;
	    checkCanMove();
	    handleTouch();
	}

	private static void newGame() 
	{
	    // Once noticeStatus is set, a second call does nothing.
	    if (noticeStatus)
	        return;
	    Device.reset();
	    initGameData();
	    enterScreen(1, true);
	    setVariant(1, true);
	    activeFont = 1;
	    selectLayout();
	    counters[0] = -1;
	    slotTargets[0] = slotDefaults[0];
	    slotTargets[1] = slotTargets[2] = 0;
	    activeSlot = 0;
	    setProgress(100);
	    aboutDirty = false;
	    running = true;
	    isSupportVibration = false;
	    gridVisible = false;
	    gridActive = false;
	    activeFont = 1;
	    loadSprites(1);
	    selectLayout();
	    // A new game always starts reachability from 30 and 1 and enters level 0.
	    highlightReachable(30, 1, false);
	    updateGameState();
	    gridActive = false;
	    initGameScreen();
	    Music.start();
	    changeSubState(0);
	    enterLevel(0);
	}
	
	/**
	 * Clears boss, back and bonus flags and both loaded counters before returning to screen state
	 * 7.
	 */
	private static void resetState() 
	{
	    animPhase2 = 0;
	    cooldowns[1] = 0;
	    bossActive = false;
	    backPressed = false;
	    repeatBlocked = false;
	    gridDirty = false;
	    hasSave = false;
	    pendingState = -1;
	    setState(7);
	    Device.addItem(118);
	    counters[1] = 0;
	    counters[2] = 0;
	}

    protected final void initialize()
    {
        GameCanvas.setResources(Resources.names, Resources.sizes, Resources.types);
        screenBounds = computeScreenBounds();
        readScreenSettings();
        readScreenSettings();
        setState(-1);
        String appProperty;
        // Demo unless the C2M-Demo property holds the 10-character key
        isDemo = (appProperty = midlet.getAppProperty("C2M-Demo")) == null || appProperty.length() == 0 || (appProperty.indexOf("dV%8.L6bRX") <= -1 || appProperty.length() != 10);
        lastFoldBoolean = false;
    }

    protected final void update()
    {
        if (gameState == 7)
        {
            if (lastFoldBoolean)
            {
                return;
            }
            if (!aboutVisible)
            {
                openMainMenu();
                return;
            }
        }
        else
        {
            toggleSoundFlag();
        }
    }

    protected final void dispose()
    {
        GameCanvas.resetKeys();
    }

    protected final void releaseSprites2()
    {
        GameCanvas.setMusicEnabled(false);
        int i = 0;
        do
        {
            GameCanvas.setMusicEnabled(false);
            // Entries set to -1 have already been stopped, so a repeated call stops nothing twice.
            if (keyBindings == null)
            {
                continue;
            }
            for (int i2 = 0; i2 < keyBindings.length; ++i2)
            {
                if (keyBindings[i2] != -1)
                {
                    GameCanvas.stopMusic(keyBindings[i2]);
                    keyBindings[i2] = -1;
                }
            }
        }
        while (i != 0);
    }

    /**
     * Screen bounds are recomputed on every state event, so a resize is picked up before the
     * layout is rebuilt.
     */
    protected final void handleStateEvent()
    {
        screenBounds = computeScreenBounds();
        readScreenSettings();
        switch (gameState)
        {
            case 3:
                {
                    // exitCode is saved before initLayout and handleMenuAction(-4) and restored
                    // afterwards, so the value set before the event survives.
                    int n = exitCode;
                    initLayout();
                    handleMenuAction(-4);
                    exitCode = n;
                    return;
                }
            case 4:
                {
                    initLayout();
                    handleMenuAction(-3);
                    return;
                }
            default:
            {
                return;
            }
        }
    }

    /**
     * Returns two x, y, width, height rectangles, both covering the whole screen; a 240x320 screen
     * gives {0,0,240,320,0,0,240,320}.
     */
    private static int[] computeScreenBounds() {
        int n = GameCanvas.screenWidth;
        int n2 = GameCanvas.screenHeight;
        int[] array;
        (array = new int[8])[0] = 0;
        array[1] = 0;
        array[2] = n;
        array[3] = n2;
        array[4] = 0;
        array[5] = 0;
        array[6] = n;
        array[7] = n2;
        return array;
    }
}
