import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Owns every menu page and its items and routes key input between them. Pages link back to their
 * parent through MenuList.owner, and currentMenu is the only page drawn and handed key input.
 */
public final class MenuScreen
{ /* Game data */
  public GameScreen game;
  
  /* Menu data */
  public MenuList mainMenu;
  public MenuList playMenu;
  public MenuList storyMenu;
  public MenuList settingsMenu;
  public MenuList helpMenu;
  public MenuList howToPlayMenu;
  public MenuList itemsHelpMenu;
  public MenuList aboutMenu;
  public MenuList highScoresMenu;
  public MenuList creditsMenu;
  public MenuList confirmMenu;
  public MenuList exitMenu;
  public MenuList resetMenu;
  public MenuList endingMenu;
  
  /* Menu items */
  public static MenuItem continueItem;
  public static MenuItem playItem;
  public static MenuItem settingsItem;
  public static MenuItem highScoresItem;
  public static MenuItem helpItem;
  public static MenuItem creditsItem;
  public static MenuItem exitItem;
  public static MenuItem storyItem;
  public static MenuItem startLevel1;
  public static MenuItem startLevel2;
  public static MenuItem startLevel3;
  public static MenuItem startLevel4;
  public static MenuItem startLevel5;
  public static MenuItem startLevel6;
  public static MenuItem startLevel7;
  public static MenuItem startLevel8;
  public static MenuItem startLevel9;
  public static MenuItem startLevel10;
  public static MenuItem difficultyEasy;
  public static MenuItem difficultyNormal;
  public static MenuItem difficultyHard;
  public static MenuItem soundOnItem;
  public static MenuItem soundOffItem;
  public static MenuItem vibrateOnItem;
  public static MenuItem vibrateOffItem;
  public static MenuItem resetItem;
  public static MenuItem howToPlayItem;
  public static MenuItem itemsHelpItem;
  public static MenuItem aboutItem;
  public static MenuItem storyOneItem;
  public static MenuItem storyTwoItem; 
  public static MenuItem storyThreeItem; 
  public static MenuItem storyFourItem; 
  public static MenuItem storyFiveItem; 
  public static MenuItem pageOneItem; 
  public static MenuItem pageTwoItem; 
  public static MenuItem detailOneItem; 
  public static MenuItem detailTwoItem; 
  public static MenuItem aboutBackItem; 
  public static MenuItem creditsBackItem; 
  public static MenuItem backItem; 
  public static MenuItem confirmItem;
  public static MenuItem exitQuestionItem;
  public static MenuItem settingsBackItem;
  public static MenuItem endingOneItem;
  public static MenuItem endingTwoItem;
  public static MenuItem endingThreeItem;
  public static MenuItem endingFourItem;
  public static MenuItem highScoresBackItem;
  
  /* Variables */
  public MenuList currentMenu;
  
  public MenuScreen(GameScreen _game)
  { game=_game;
    
    continueItem=new MenuItem(0);
    playItem=new MenuItem(1);
    settingsItem=new MenuItem(2);
    highScoresItem=new MenuItem(4);
    helpItem=new MenuItem(3);
    creditsItem=new MenuItem(5);
    exitItem=new MenuItem(6);
    storyItem=new MenuItem(7);
    // The number passed to each item is its own id. Items are told apart everywhere else by
    // reference, never by this number.
    startLevel1=new MenuItem(8);
    startLevel2=new MenuItem(9);
    startLevel3=new MenuItem(10);
    startLevel4=new MenuItem(11);
    startLevel5=new MenuItem(12);
    startLevel6=new MenuItem(13);
    startLevel7=new MenuItem(14);
    startLevel8=new MenuItem(15);
    startLevel9=new MenuItem(16);
    startLevel10=new MenuItem(17);
    
    // Level N is selectable only when maxLevel >= N. For example, maxLevel 3 leaves levels 1 to 3
    // enabled and disables 4 to 10. Level 1 is never disabled here.
    if(GameScreen.maxLevel<2)
      // When the level is 1, the second level item should not be enabled
      startLevel2.enabled=false;
    
    if(GameScreen.maxLevel<3)
      // When the level is 2, the third level item should not be enabled
      startLevel3.enabled=false;

    if(GameScreen.maxLevel<4)
      // When the level is 3, the fourth level item should not be enabled
      startLevel4.enabled=false;
      
    if(GameScreen.maxLevel<5)
      // When the level is 4, the fifth level item should not be enabled
      startLevel5.enabled=false;
      
    if(GameScreen.maxLevel<6)
      // When the level is 5, the sixth level item should not be enabled
      startLevel6.enabled=false;
      
    if(GameScreen.maxLevel<7)
      // When the level is 6, the seventh level item should not be enabled
      startLevel7.enabled=false;
      
    if(GameScreen.maxLevel<8)
      // When the level is 7, the eighth level item should not be enabled
      startLevel8.enabled=false;
      
    if(GameScreen.maxLevel<9)
      // When the level is 8, the ninth level item should not be enabled
      startLevel9.enabled=false;
      
    if(GameScreen.maxLevel<10)
      // When the level is 9, the tenth level item should not be enabled
      startLevel10.enabled=false;

    difficultyEasy=new MenuItem(18);
    difficultyNormal=new MenuItem(19);
    difficultyHard=new MenuItem(20);
    soundOnItem=new MenuItem(21);
    soundOffItem=new MenuItem(22);
    vibrateOnItem=new MenuItem(23);
    vibrateOffItem=new MenuItem(24);
    resetItem=new MenuItem(25);
    howToPlayItem=new MenuItem(26);
    itemsHelpItem=new MenuItem(27);
    aboutItem=new MenuItem(28);
    storyOneItem=new MenuItem(29);
    storyTwoItem=new MenuItem(30);
    storyThreeItem=new MenuItem(31);
    storyFourItem=new MenuItem(32);
    storyFiveItem=new MenuItem(33);
    pageOneItem=new MenuItem(34);
    pageTwoItem=new MenuItem(35);
    detailOneItem=new MenuItem(36);
    detailTwoItem=new MenuItem(37);
    aboutBackItem=new MenuItem(38);
    creditsBackItem=new MenuItem(39);
    backItem=new MenuItem(42);
    confirmItem=new MenuItem(40);
    exitQuestionItem=new MenuItem(41);
    settingsBackItem=new MenuItem(56);
    endingOneItem=new MenuItem(57);
    endingTwoItem=new MenuItem(58);
    endingThreeItem=new MenuItem(59);
    endingFourItem=new MenuItem(60);
    highScoresBackItem=new MenuItem(61);
    
    mainMenu=new MenuList();
    mainMenu.addItem(continueItem);
    mainMenu.addItem(playItem);
    mainMenu.addItem(settingsItem);
    mainMenu.addItem(helpItem);
    mainMenu.addItem(highScoresItem);
    mainMenu.addItem(creditsItem);
    mainMenu.addItem(exitItem);
    
    // With no progress past level 1 there is nothing to continue, so focus falls to play instead.
    if(GameScreen.maxLevel==1)
      // Disable the continue option
      continueItem.enabled=false;
      
    if(GameScreen.maxLevel==1)
      // Highlight the play option
      mainMenu.focus(playItem);
    else
      // Highlight the continue option
      mainMenu.focus(continueItem);
    
    // Only one difficulty item is in the list, at index 0, chosen from difficulty: 0 easy, 1 normal,
    // 2 hard. Any other difficulty adds none, which shifts sound and vibrate down one index.
    settingsMenu=new MenuList();
    if(GameScreen.difficulty==0)
      // Add difficulty easy option
      settingsMenu.addItem(difficultyEasy);
    else if(GameScreen.difficulty==1)
      // Add difficulty normal option
      settingsMenu.addItem(difficultyNormal);
    else if(GameScreen.difficulty==2)
      // Add difficulty hard option
      settingsMenu.addItem(difficultyHard);
    
    // Sound must end up at index 1 and vibrate at index 2, because activate swaps the on and off
    // items in place with setElementAt at those fixed indices.
    if(GameScreen.soundEnabled)
      // Add sound on option
      settingsMenu.addItem(soundOnItem);
    else
      // Add sound off option
      settingsMenu.addItem(soundOffItem);
    
    if(GameScreen.vibrationEnabled)
      // Add vibrate on option
      settingsMenu.addItem(vibrateOnItem);
    else
      // Add vibrate off option
      settingsMenu.addItem(vibrateOffItem);
      
    settingsMenu.addItem(resetItem);
    settingsMenu.owner=mainMenu;
    // Focus goes to whichever item landed first, which depends on the difficulty chosen above.
    settingsMenu.focus((MenuItem)settingsMenu.items.elementAt(0));
    
    playMenu=new MenuList();
    playMenu.addItem(storyItem);
    playMenu.addItem(startLevel1);
    playMenu.addItem(startLevel2);
    playMenu.addItem(startLevel3);
    playMenu.addItem(startLevel4);
    playMenu.addItem(startLevel5);
    playMenu.addItem(startLevel6);
    playMenu.addItem(startLevel7);
    playMenu.addItem(startLevel8);
    playMenu.addItem(startLevel9);
    playMenu.addItem(startLevel10);
    playMenu.addItem(backItem);
    playMenu.owner=mainMenu;
    playMenu.focus(storyItem);
    
    helpMenu=new MenuList();
    helpMenu.addItem(howToPlayItem);
    helpMenu.addItem(itemsHelpItem);
    helpMenu.addItem(aboutItem);
    helpMenu.addItem(backItem);
    helpMenu.owner=mainMenu;
    helpMenu.focus(howToPlayItem);
    
    // Paging pages start with one item. Stepping forward or back inserts the next page's item at
    // index 0 while the cursor stays at 0, so current() becomes the inserted item. The Vector
    // grows by one on each step.
    storyMenu=new MenuList();
    storyMenu.addItem(storyOneItem);
    storyMenu.owner=playMenu;
    
    howToPlayMenu=new MenuList();
    howToPlayMenu.addItem(pageOneItem);
    howToPlayMenu.owner=helpMenu;
    
    itemsHelpMenu=new MenuList();
    itemsHelpMenu.addItem(detailOneItem);
    itemsHelpMenu.owner=helpMenu;
    
    aboutMenu=new MenuList();
    aboutMenu.addItem(aboutBackItem);
    aboutMenu.owner=helpMenu;
    
    creditsMenu=new MenuList();
    creditsMenu.addItem(creditsBackItem);
    creditsMenu.owner=mainMenu;
    
    confirmMenu=new MenuList();
    confirmMenu.addItem(confirmItem);
    confirmMenu.owner=mainMenu;
    
    exitMenu=new MenuList();
    exitMenu.addItem(exitQuestionItem);
    exitMenu.owner=mainMenu;

    resetMenu=new MenuList();
    resetMenu.addItem(settingsBackItem);
    resetMenu.owner=settingsMenu; 
    
    endingMenu=new MenuList();
    endingMenu.addItem(endingOneItem);
    endingMenu.owner=mainMenu;    
    
    highScoresMenu=new MenuList();
    highScoresMenu.addItem(highScoresBackItem);
    highScoresMenu.owner=mainMenu;
    
    // mainMenu is the only page with no owner. The back key does nothing there, and the "next"
    // label is not drawn.
    currentMenu=mainMenu;
  }
  
  /* Draws the menu screen */
  public final void paint(Graphics g)
  { // Set clip for drawing
	  // Assumes a 176x220 screen; the right-hand labels are placed from that same width.
	  g.setClip(0,0,176,220);
    
    // Draw the header area
    g.drawImage(game.images[22],0,12,Graphics.TOP|Graphics.LEFT);
    
    // Full-window pages show only their first item, elementAt(0). That works because paging always
    // inserts the visible page at index 0.
    if(currentMenu==storyMenu||
       currentMenu==howToPlayMenu||
       currentMenu==itemsHelpMenu||
       currentMenu==aboutMenu||
       currentMenu==creditsMenu||
       currentMenu==endingMenu||
       currentMenu==highScoresMenu)
    { // Clear the top area
      g.setColor(0x0);
      g.fillRect(0,12,176,59);
      
      // Draw the window background
      for(int i=0;
          i<90;
          i+=1)
        g.drawImage(game.images[25],20,11+i*2+12,Graphics.TOP|Graphics.LEFT);
        
      g.drawImage(game.images[23],20,17,Graphics.TOP|Graphics.LEFT);
      g.drawImage(game.images[24],20,202,Graphics.TOP|Graphics.LEFT);
      
      // Picture for the story pages (except the fifth one) and the ending pages
      if((currentMenu==storyMenu&&currentMenu.current()!=storyFiveItem)||currentMenu==endingMenu)
      { int currentImage=0;
        
        // Images 45 and 49 are shared by a story page and an ending page. An unmatched item leaves
        // currentImage at 0 and draws images[0].
        if(currentMenu.current()==storyOneItem)
          currentImage=46;
        else if(currentMenu.current()==storyTwoItem)
        { currentImage=47;
          
          // Clear part of the window
          g.setColor(0x0);
          // Blanks the picture area before drawing image 47.
          g.fillRect(38,39,100,58);
        }
        else if(currentMenu.current()==storyThreeItem)
          currentImage=49;
        else if(currentMenu.current()==storyFourItem)
          currentImage=45;
        else if(currentMenu.current()==endingOneItem)
          currentImage=44;
        else if(currentMenu.current()==endingTwoItem)
          currentImage=48;
        else if(currentMenu.current()==endingThreeItem)
          currentImage=49;
        else if(currentMenu.current()==endingFourItem)
          currentImage=45;
        
        g.drawImage(game.images[currentImage],38,39,Graphics.TOP|Graphics.LEFT);
      }
      else if(currentMenu.current()==detailOneItem)
      { // Draw parts of the picture sheet for the first page
        // Each 22x12 clip at x = 26 shows one cell of the sheet in images[20], picked by the
        // negative x offset. For example, x = -84 shows sheet columns 110 to 131 (26 + 84 = 110).
        // Only the clip width and the offset decide the cell, so changing either one shifts the
        // picture.
        g.setClip(26,43,22,12);
    	  g.drawImage(game.images[20],-84,43,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,57,22,12);
    	  g.drawImage(game.images[20],-106,57,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,71,22,12);
    	  g.drawImage(game.images[20],-128,71,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,85,22,12);
    	  g.drawImage(game.images[20],-150,85,Graphics.TOP|Graphics.LEFT);

        g.setClip(26,127,22,12);
    	  g.drawImage(game.images[20],4,127,Graphics.TOP|Graphics.LEFT);

        g.setClip(26,141,22,12);
    	  g.drawImage(game.images[20],-304,141,Graphics.TOP|Graphics.LEFT);
    	  
        g.setClip(26,155,22,12);
    	  g.drawImage(game.images[20],-18,155,Graphics.TOP|Graphics.LEFT);
    	  
        g.setClip(26,169,22,12);
    	  g.drawImage(game.images[20],-282,169,Graphics.TOP|Graphics.LEFT);
    	  
        g.setClip(26,183,22,12);
    	  g.drawImage(game.images[20],-326,183,Graphics.TOP|Graphics.LEFT);
      }
      else if(currentMenu.current()==detailTwoItem)
      { // Draw parts of the picture sheet for the second page
        g.setClip(26,43,22,12);
    	  g.drawImage(game.images[20],26,43,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,85,22,12);
    	  g.drawImage(game.images[20],-40,85,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,99,22,12);
    	  g.drawImage(game.images[20],-62,99,Graphics.TOP|Graphics.LEFT);

        g.setClip(26,141,22,12);
    	  g.drawImage(game.images[20],-348,141,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,155,22,12);
    	  g.drawImage(game.images[20],-370,155,Graphics.TOP|Graphics.LEFT);
        
        g.setClip(26,169,22,12);
    	  g.drawImage(game.images[20],-392,169,Graphics.TOP|Graphics.LEFT);
      }
      
      
      // Reset clip for drawing
      g.setClip(0,6,176,220);
      
      // Show back title
      if(currentMenu!=creditsMenu&&currentMenu!=aboutMenu&&currentMenu!=highScoresMenu)
        BitmapFont.drawText(BitmapFont.strings[45][0],1,208,2,0,g);
      
      // Show next title
      if(currentMenu!=endingMenu||
         (currentMenu==endingMenu&&currentMenu.current()!=endingOneItem))
      { int width=BitmapFont.measureText(BitmapFont.strings[44][0],0,0);
        BitmapFont.drawText(BitmapFont.strings[44][0],176-width-1,208,2,0,g);
      }
      
      // Move rendering to the top part of the window
      if(currentMenu==itemsHelpMenu)
        g.translate(48,30);
      else if((currentMenu==storyMenu&&currentMenu.current()!=storyFiveItem)||
               currentMenu==endingMenu)
        g.translate(0,110);
      else
        g.translate(0,24);

      // Render current item
      MenuItem current=(MenuItem)currentMenu.items.elementAt(0);

      if(currentMenu==storyMenu||
         currentMenu==endingMenu||
         currentMenu==highScoresMenu||
         currentMenu==aboutMenu||
         currentMenu==creditsMenu)
        // Centered text
        current.draw(g,-2,true);
      else
        // Shifted text
        current.draw(g,1,false);
      
      // Rows are 14 pixels apart starting at y = 58 (46 + 12), offset by the translate above.
      // Names have playerName.length characters; an empty '\0' slot shows as '_' and a stored '_'
      // shows as a space.
      if(currentMenu==highScoresMenu)
        // Draw the high scores
        for(int i=0;
            i<GameScreen.highScores.length;
            i+=1)
        { // Number at the beginning of every row
          String temp=Integer.toString(i+1)+" ";
          
          // Add the name to the string
          for(int j=0;
              j<GameScreen.playerName.length;
              j+=1)
          { if(GameScreen.highScoreNames[i][j]=='\0')
              // Empty letter shows as an underscore
              temp+='_';
            else if(GameScreen.highScoreNames[i][j]=='_')
              // Underscore shows as a space
              temp+=' ';
            else
              // Add the letter
              temp+=GameScreen.highScoreNames[i][j];
          }
          
          // There should be 35 pixels from the left side
          BitmapFont.drawText(temp,35,46+i*14+12,0,0,g);
          
          // Score string
          String string="";

          // Use leading zeros
          if(GameScreen.highScores[i]<=9)
            // Add five leading zeros
            string+="00000";
          else if(GameScreen.highScores[i]<=99)
            // Add four leading zeros
            string+="0000";
          else if(GameScreen.highScores[i]<=999)
            // Add three leading zeros
            string+="000";
          else if(GameScreen.highScores[i]<=9999)
            // Add two leading zeros
            string+="00";
          else if(GameScreen.highScores[i]<=99999)
            // Add one leading zero
            string+="0";
            
          
          // Add the score to the string
          string+=Integer.toString(GameScreen.highScores[i]);
              
          // There must be 100 pixels from the left side
          BitmapFont.drawText(string,100,46+i*14+12,0,0,g);
        }
    }
    else if(currentMenu==confirmMenu||
            currentMenu==exitMenu||
            currentMenu==resetMenu)
    { // Draw the bottom part of the window
      // Twenty-seven strips cover y = 123 to 175, above the bottom border at 176.
      for(int i=0;
          i<27;
          i+=1)
        g.drawImage(game.images[25],20,111+i*2+12,Graphics.TOP|Graphics.LEFT);

      g.drawImage(game.images[23],20,118,Graphics.TOP|Graphics.LEFT);
      g.drawImage(game.images[24],20,176,Graphics.TOP|Graphics.LEFT);
      
      // Show back title
      BitmapFont.drawText(BitmapFont.strings[46][0],1,208,2,0,g);
      
      // Show next title
      int width=BitmapFont.measureText(BitmapFont.strings[47][0],0,0);
      BitmapFont.drawText(BitmapFont.strings[47][0],176-width-1,208,2,0,g);
      
      // Move rendering down to the bottom part of the window
      g.translate(0,131);

      // Render current item
      MenuItem current=(MenuItem)currentMenu.items.elementAt(0);
      
      // Centered text
      current.draw(g,0,true);
    }
    else
    { // Draw the bottom part of the window
      for(int i=0;
          i<27;
          i+=1)
        g.drawImage(game.images[25],20,111+i*2+12,Graphics.TOP|Graphics.LEFT);
        
      g.drawImage(game.images[23],20,118,Graphics.TOP|Graphics.LEFT);
      g.drawImage(game.images[24],20,176,Graphics.TOP|Graphics.LEFT);
      
      // Show back title
      BitmapFont.drawText(BitmapFont.strings[43][0],1,208,2,0,g);
      
      // Show next title
      if(currentMenu.owner!=null)
      { int width=BitmapFont.measureText(BitmapFont.strings[44][0],0,0);
        BitmapFont.drawText(BitmapFont.strings[44][0],176-width-1,208,2,0,g);
      }
      
      // Move rendering down to the bottom part of the window
      g.translate(0,131);

      // Render current item and the two adjacent ones
      int i=0;
      int y=0;
      int size=currentMenu.items.size();
      
      // Render the items, but place them on the screen one at a time
      for(int k=0;
          k<3;
          k+=1)
      { // This targeted index should wrap around
        // if it changes to -1 or size
        int j=k+currentMenu.cursor-1;

        // Check boundaries
        if(j==size)
          j-=size;
        else if(j==-1)
          j+=size;
          
        // Render item
        MenuItem current=(MenuItem)currentMenu.items.elementAt(j);

        current.draw(g,0,true);
        
        // Next menu item is rendered 13 pixels lower
        g.translate(0,13);
      }
    }
  }

  /* Handles a key in the menu screen */
  public final void handleKey()
  { switch(GameScreen.key)
    { case -7:
        // Go to previous menu
        if(currentMenu.owner!=null)
          goBack();
              
        break;
      
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        // On the exit page this key quits through the MIDlet instead of selecting the item.
        if(currentMenu==exitMenu)
        { // Quit the game
          try
          { game.midlet.destroyApp(true);
          }
          catch(Exception e)
          { e.printStackTrace();
          }
        }
        else if((currentMenu!=confirmMenu&&currentMenu.current().enabled)||
                (currentMenu==confirmMenu&&GameScreen.key!=Canvas.KEY_NUM5&&GameScreen.key!=-5))
            // Select the menu item
            activate(currentMenu.current());

        break;
        
      case -4:
      case Canvas.KEY_NUM6:
        // Cycles settings forward, the same as select, but leaves the reset item alone because
        // choosing it resets progress.
        if(currentMenu==settingsMenu&&
           currentMenu.current()!=resetItem&&
           currentMenu.current().enabled)
            // Select the menu item
            activate(currentMenu.current());
        
        break;

	    case -3: 
	    case Canvas.KEY_NUM4:
        if(currentMenu==settingsMenu&&
           currentMenu.current()!=resetItem&&
           currentMenu.current().enabled)
        { if(currentMenu.current()==difficultyEasy||
              currentMenu.current()==difficultyNormal||
              currentMenu.current()==difficultyHard)
          { if(currentMenu.current()==difficultyEasy)
            {	GameScreen.difficulty=2;
              difficultyNormal.highlighted=false;
              currentMenu.items.setElementAt(difficultyHard,0);
              difficultyHard.highlighted=true;
             
              // Reset level's game variables
              game.resetLevel();

              GameScreen.resumeState=1;
            }
            else if(currentMenu.current()==difficultyNormal)
            {	GameScreen.difficulty=0;
              difficultyHard.highlighted=false;
              currentMenu.items.setElementAt(difficultyEasy,0);
              difficultyEasy.highlighted=true;
              
              // Reset level's game variables
              game.resetLevel();

              GameScreen.resumeState=1;
            }
            else if(currentMenu.current()==difficultyHard)
            { GameScreen.difficulty=1;
              difficultyEasy.highlighted=false;
              currentMenu.items.setElementAt(difficultyNormal,0);
              difficultyNormal.highlighted=true;
              
              // Reset level's game variables
              game.resetLevel();

              GameScreen.resumeState=1;
            }
          }
          else
            // Select the menu item
            activate(currentMenu.current());
        }
        
        break;
        
      case -1: 
	    case Canvas.KEY_NUM2:
        // On single-item and paging pages, up and down page back and forth instead of moving a
        // cursor.
        if((currentMenu==storyMenu||
            currentMenu==howToPlayMenu||
            currentMenu==itemsHelpMenu||
            currentMenu==aboutMenu||
            currentMenu==creditsMenu||
            currentMenu==confirmMenu||
            currentMenu==exitMenu||
            currentMenu==resetMenu||
            currentMenu==endingMenu||
            currentMenu==highScoresMenu))
          goBack();
        else
          // Select the previous menu item
          currentMenu.retreat();
       
        break;

	    case -2: 
	    case Canvas.KEY_NUM8:
        if((currentMenu==storyMenu||
            currentMenu==howToPlayMenu||
            currentMenu==itemsHelpMenu||
            currentMenu==aboutMenu||
            currentMenu==creditsMenu||
            currentMenu==confirmMenu||
            currentMenu==exitMenu||
            currentMenu==resetMenu||
            currentMenu==endingMenu||
            currentMenu==highScoresMenu))
        { // Select the menu item
          // Every page in this list has an owner, so this check only matters if one is added
          // without one.
          if(currentMenu.owner!=null)
            activate(currentMenu.current());
        }
        else
          // Select the next menu item
          currentMenu.advance();
        
        break;
    }
    
    // Sends the game a key code of 0 after each handled press. key is cleared only once the
    // key is up, so a held key keeps its code.
    game.keyPressed(0);
    
    if(!GameScreen.keyHeld)
      // Reset last key pressed variable
      GameScreen.key=0;
  }
  
  /* Handles a key after the screen was hidden: the menu comes back on 5, fire or an arrow */
  public final void handleResumeKey()
  { if(GameScreen.key==Canvas.KEY_NUM5||
       GameScreen.key==-5||
       GameScreen.key==-4||
       GameScreen.key==-3||
       GameScreen.key==-1||
       GameScreen.key==-2)
    { GameScreen.state=1;
      
      // Play music
      if(currentMenu==highScoresMenu)
        MusicPlayer.playTrack(3);
      else
        MusicPlayer.playTrack(0);
    }
    
    game.keyPressed(0);
    
    if(!GameScreen.keyHeld)
      // Reset last key pressed variable
      GameScreen.key=0;
  }
  
  /* Returns to previous menu screen */
  public final void goBack()
  { if(currentMenu==storyMenu)
    { // Compare with first item
      if(currentMenu.current()==storyOneItem)
        // Return to previous menu
        currentMenu=currentMenu.owner;
      else if(currentMenu.current()==storyTwoItem)
        // Change story page
        currentMenu.items.insertElementAt(storyOneItem,0);
      else if(currentMenu.current()==storyThreeItem)
        // Change story page
        currentMenu.items.insertElementAt(storyTwoItem,0);
      else if(currentMenu.current()==storyFourItem)
        // Change story page
        currentMenu.items.insertElementAt(storyThreeItem,0);
      else if(currentMenu.current()==storyFiveItem)
        // Change story page
        currentMenu.items.insertElementAt(storyFourItem,0);
    }
    else if(currentMenu==howToPlayMenu)
    { // Compare with first item
      if(currentMenu.current()==pageOneItem)
        // Return to previous menu
        currentMenu=currentMenu.owner;
      else if(currentMenu.current()==pageTwoItem)
        // Change page
        currentMenu.items.insertElementAt(pageOneItem,0);
    }
    else if(currentMenu==itemsHelpMenu)
    { // Compare with first item
      if(currentMenu.current()==detailOneItem)
        // Return to previous menu
        currentMenu=currentMenu.owner;
      else if(currentMenu.current()==detailTwoItem)
        // Change page
        currentMenu.items.insertElementAt(detailOneItem,0);
    }
    else if(currentMenu==creditsMenu||
            currentMenu==exitMenu||
            currentMenu==resetMenu||
            currentMenu==highScoresMenu||
            currentMenu==confirmMenu||
            currentMenu==aboutMenu)
    { // There is only one item in the menu
      
      // Play music
      if(currentMenu==highScoresMenu)
        MusicPlayer.playTrack(0);
      else if(currentMenu==confirmMenu)
      { GameScreen.resumeState=1;
        continueItem.enabled=true;
      }
      
      // Return to previous menu
      currentMenu=currentMenu.owner;
    }
    else if(currentMenu==endingMenu)
    { // Compare with current item
      // On the first ending page, back does nothing.
      if(currentMenu.current()==endingOneItem);
      else if(currentMenu.current()==endingTwoItem)
        // Change ending page
        currentMenu.items.insertElementAt(endingOneItem,0);
      else if(currentMenu.current()==endingThreeItem)
        // Change ending page
        currentMenu.items.insertElementAt(endingTwoItem,0);
      else if(currentMenu.current()==endingFourItem)
        // Change ending page
        currentMenu.items.insertElementAt(endingThreeItem,0);
    }
    else if(currentMenu!=aboutMenu&&currentMenu!=confirmMenu)
    { // Focus first menu item
      currentMenu.focus((MenuItem)currentMenu.items.elementAt(0));
      
      // Return to previous menu
      currentMenu=currentMenu.owner;
    }
  }
  
  /* Selects the menu item */
  public final void activate(MenuItem item)
  { if(item==playItem)
      currentMenu=playMenu;
    else if(item==settingsItem)
      currentMenu=settingsMenu;
    else if(item==difficultyEasy)
    { GameScreen.difficulty=1;             
      difficultyEasy.highlighted=false;
      currentMenu.items.setElementAt(difficultyNormal,0);
      difficultyNormal.highlighted=true;
      
      // Reset level's game variables
      game.resetLevel();

      GameScreen.resumeState=1;
    }
    else if(item==difficultyNormal)
    { GameScreen.difficulty=2;
      difficultyNormal.highlighted=false;
      currentMenu.items.setElementAt(difficultyHard,0);
      difficultyHard.highlighted=true;
      
      // Reset level's game variables
      game.resetLevel();

      GameScreen.resumeState=1;
    }
    else if(item==difficultyHard)
    { GameScreen.difficulty=0;
      difficultyHard.highlighted=false;
      currentMenu.items.setElementAt(difficultyEasy,0);
      difficultyEasy.highlighted=true;
      
      // Reset level's game variables
      game.resetLevel();

      GameScreen.resumeState=1;
    }
    else if(item==soundOnItem)
    { GameScreen.soundEnabled=false;

      // Stop background sounds
      MusicPlayer.stopAll();

      soundOnItem.highlighted=false;
      currentMenu.items.setElementAt(soundOffItem,1);
      soundOffItem.highlighted=true;
    }
    else if(item==soundOffItem)
    { GameScreen.soundEnabled=true;
      
      // Restart background sounds
      MusicPlayer.playTrack(0);

      soundOffItem.highlighted=false;
      currentMenu.items.setElementAt(soundOnItem,1);
      soundOnItem.highlighted=true;
    }
    else if(item==vibrateOnItem)
    {
      GameScreen.vibrationEnabled=false;

      vibrateOnItem.highlighted=false;
      currentMenu.items.setElementAt(vibrateOffItem,2);
      vibrateOffItem.highlighted=true;
    }
    else if(item==vibrateOffItem)
    {
      GameScreen.vibrationEnabled=true;

      vibrateOffItem.highlighted=false;
      currentMenu.items.setElementAt(vibrateOnItem,2);
      vibrateOnItem.highlighted=true;
    }
    else if(item==startLevel1)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(1);
    }
    else if(item==startLevel2&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(2);
    }
    else if(item==startLevel3&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(3);
    }
    else if(item==startLevel4&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(4);
    }
    else if(item==startLevel5&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(5);
    }
    else if(item==startLevel6&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(6);
    }
    else if(item==startLevel7&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(7);
    }
    else if(item==startLevel8&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(8);
    }
    else if(item==startLevel9&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(9);
    }
    else if(item==startLevel10&&item.enabled)
    { // Reset level's game variables
      game.resetLevel();

      // Set selected level
      GameScreen.state=3;
      game.loadLevel(10);
    }
    else if(item==helpItem)
      currentMenu=helpMenu;
    else if(item==backItem)
      goBack();
    else if(item==storyItem)
      currentMenu=storyMenu;
    else if(item==storyOneItem)
      // Change story page
      storyMenu.items.insertElementAt(storyTwoItem,0);
    else if(item==storyTwoItem)
      // Change story page
      storyMenu.items.insertElementAt(storyThreeItem,0);
    else if(item==storyThreeItem)
      // Change story page
      storyMenu.items.insertElementAt(storyFourItem,0);
    else if(item==storyFourItem)
      // Change story page
      storyMenu.items.insertElementAt(storyFiveItem,0);
    else if(item==storyFiveItem)
    { // Change story page
      storyMenu.items.insertElementAt(storyOneItem,0);
      
      // Start the first level
      activate(startLevel1);
    }
    else if(item==howToPlayItem)
      currentMenu=howToPlayMenu;
    else if(item==pageOneItem)
      // Change page
      howToPlayMenu.items.insertElementAt(pageTwoItem,0);
    else if(item==pageTwoItem)
    { // Change page
      howToPlayMenu.items.insertElementAt(pageOneItem,0);
      
      // Return to previous menu
      currentMenu=howToPlayMenu.owner;
    }
    else if(item==itemsHelpItem)
      currentMenu=itemsHelpMenu;
    else if(item==detailOneItem)
      // Change page
      itemsHelpMenu.items.insertElementAt(detailTwoItem,0);
    else if(item==detailTwoItem)
    { // Change page
      itemsHelpMenu.items.insertElementAt(detailOneItem,0);
      
      // Return to previous menu
      currentMenu=howToPlayMenu.owner;
    }
    else if(item==aboutItem)
      currentMenu=aboutMenu;
    else if(item==creditsItem)
      currentMenu=creditsMenu;
    else if(item==continueItem)
    { // Stop background sounds
      MusicPlayer.stopAll();
      
      // Return to the stored state
      switch(GameScreen.resumeState)
      { case 3:
          GameScreen.state=3;
          MusicPlayer.stopAll();
          break;
          
        case 4:
          GameScreen.state=4;
          MusicPlayer.stopAll();
          break;
          
        case 6:
          GameScreen.state=6;
          MusicPlayer.stopAll();
          break;
          
        case 8:
          GameScreen.state=8;
          MusicPlayer.stopAll();
          break;

        default:

          // Start level
          GameScreen.state=3;
          game.loadLevel(GameScreen.level);
          
          // Stop background sounds
          MusicPlayer.stopAll();
      }
    }
    else if(item==confirmItem)
    { // Start level
      GameScreen.state=3;
      game.loadLevel(GameScreen.level);
    }
    else if(item==exitItem)
      currentMenu=exitMenu;
    else if(item==resetItem)
    { // Enter reset page
      currentMenu=resetMenu;
      
      // Delete player records
      game.resetProgress();
    }
    else if(item==settingsBackItem)
      // Return to previous menu
      currentMenu=settingsMenu;
    else if(item==endingOneItem)
    {  // Change ending page
      // The first ending page starts track 3. The last page inserts the first page back at index 0
      // and sets state 5.
      MusicPlayer.playTrack(3);
    	endingMenu.items.insertElementAt(endingTwoItem,0);
    }
    else if(item==endingTwoItem)
      // Change ending page
      endingMenu.items.insertElementAt(endingThreeItem,0);
    else if(item==endingThreeItem)
      // Change ending page
      endingMenu.items.insertElementAt(endingFourItem,0);
    else if(item==endingFourItem)
    { // Change ending page
      endingMenu.items.insertElementAt(endingOneItem,0);

      GameScreen.state=5;
    }
    else if(item==highScoresItem)
    { // Enter high scores page
      currentMenu=highScoresMenu;
      
      // Play music
      MusicPlayer.playTrack(3);
    }
    else if(item==creditsBackItem||
    		    item==highScoresBackItem||
    		    item==aboutBackItem)
    { // Play music
      // Only the high scores page switches the music back to track 0 on the way out.
      if(currentMenu==highScoresMenu)
        MusicPlayer.playTrack(0);
      
      // Return to previous menu
      currentMenu=currentMenu.owner;
    }
  }
}

/* Collection of menu items */
class MenuList
{ /* MenuList data */
  public MenuList owner=null;
  
  /* Menu data */
  public Vector items;
  public int cursor;
  
  public MenuList()
  { items=new Vector();
    cursor=0;
  }
  
  /* Adds item to the menu */
  public final void addItem(MenuItem item)
  { items.addElement(item);
  }
    
  /* Goes to the next menu item */
  public final void advance()
  { // Unshade previous item
    MenuItem previousItem=(MenuItem)items.elementAt(cursor);
    previousItem.highlighted=false;
    
    // The current item index should go back to the beginning
    // if it hits the end of the Vector
    if(cursor+1==items.size())
      cursor=0;
    else
      cursor+=1;
    
    // Shade current item
    MenuItem currentItem=(MenuItem)items.elementAt(cursor);
    currentItem.highlighted=true;
  }
  
  /* Goes to the previous menu item */
  public final void retreat()
  { // Unshade previous item
    MenuItem previousItem=(MenuItem)items.elementAt(cursor);
    previousItem.highlighted=false;
    
    // The current item index should go back to the end
    // if it hits the beginning of the Vector
    if(cursor-1==-1)
      cursor=items.size()-1;
    else
      cursor-=1;
    
    // Shade current item
    MenuItem currentItem=(MenuItem)items.elementAt(cursor);
    currentItem.highlighted=true;
  }
  
  /* Returns the current menu item */
  public final MenuItem current()
  { return (MenuItem)items.elementAt(cursor);
  }
  
  /* Shades the specified menu item */
  public final void focus(MenuItem item)
  { // Refresh menu item's highlight state
    Enumeration enumeration=items.elements();

    while(enumeration.hasMoreElements())
    { Object object;
      
      if((object=enumeration.nextElement())instanceof MenuItem)
        if(object.equals(item))
        { // Set field containing the current index
          cursor=items.indexOf(item);

          // Highlight item
          ((MenuItem)object).highlighted=true;
        }
        else
          // Reset item's highlight state
          ((MenuItem)object).highlighted=false;
    }
  }
}
