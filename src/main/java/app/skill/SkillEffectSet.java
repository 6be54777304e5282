/*
 * Builds the ordered set of battle effect objects for one skill strike and appends them to the
 * inherited queued vector, recording the ids of the fighters in the inherited ids vector. Each
 * constructor finds the attacker and the target in the supplied hashtable, using the decimal
 * string of each id as the key. It picks a pixel offset from the attacker's tile id and the
 * special value, then chooses which effects to queue from the attacker's facing and special. The
 * second constructor adds an optional second target: a nonzero id forces special 4, the first
 * target's BattleView gets zero damage, and the damage goes to a BattleLayout for the second
 * creature. getType reports the constant 8.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.BattleView;
import game.battle2.CharacterSprite;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.TextBlock;
import game.battle2.TextLabel;

/**
 * Every effect created below is handed queued itself plus the caller's shared vectors, the frame
 * cache and the attacker, so all effects of one strike work on the same collections.
 */
public class SkillEffectSet extends EffectGroup {
    /**
     * Holds 8, the same number getType returns as a literal; changing one does not change the
     * other.
     */
    public final int kind = 8;

    /**
     * SkillEffectSet 클래스의 생성자이다.
     *
     * @param effectHashtable java.util.Hashtable : 케릭터 정보를 얻어오기 위한 해시 테이블
     * @param attackerId int : 공격자의 아이디
     * @param targetId int : 타겟의 아이디
     */
    public SkillEffectSet(Vector elements,
            Hashtable effectHashtable,
            Vector sprites,
            Vector drawables,
            Vector list,
            Camera camera,
            FrameCache frameCache,
            DamageTextManager damageTextManager,
            int attackerId,
            int targetId,
            byte isAlive,
            byte special,
            int damage,
            boolean isHero,
            boolean isEnemy,
            boolean isDefender,
            byte differentTarget,
            short endFlag_battleOverFlag) {
        // 생성자를 초기화한다.
        super(elements);

        // 공격자의 아이디를 이용해서 해시 테이블에서 해당하는 케릭터의 정보를 얻어온다.
        Creature attackerCreature = (Creature) effectHashtable.get(String.valueOf(attackerId));

        // 타겟의 아이디를 이용해서 해시 테이블에서 해당하는 케릭터의 정보를 얻어온다.
        Creature targetCreature = (Creature) effectHashtable.get(String.valueOf(targetId));

        // 공격자의 아이디와 타겟 아이디를 ids에 넣는다.
        ids.addElement(new Integer(attackerId));
        // The attacker id always goes in before the target id, so ids holds the attacker at index
        // 0 and the target at index 1. Neither lookup is checked for null. A missing attacker
        // throws a NullPointerException at the latest at getFacing. A missing target only fails
        // once a CharacterSprite position is computed from it.
        ids.addElement(new Integer(targetId));

        // The ActionSetter is queued first, before any text or sprite, and only for enemy attacks;
        // the cast requires the attacker Creature to also be a Sprite, otherwise a
        // ClassCastException is thrown here.
        if (isEnemy) {
            queued.addElement(new ActionSetter(queued, camera, (Sprite) attackerCreature));
        }

        // For a defender, a TextBlock holding the fixed text literal and the attacker is queued
        // ahead of every sprite effect, so it precedes them in queued.
        if (isDefender) {
            queued.addElement(new TextBlock(queued, frameCache, "力斩", children, list, attackerCreature));
        }

        // Both offsets start at zero and keep that value whenever the switch below matches no
        // range, for example special 6, or tile ids outside 7 to 46 in cases 0, 1, 4 and 5.
        int playerCharacterAttackOffsetX = 0;
        int playerCharacterAttackOffsetY = 0;

        // Cases 0, 1, 4 and 5 share one offset table, case 2 has its own, and case 3 only covers
        // tile ids 35 to 46. These tests use the raw tile id, unlike the masked test before
        // FlashEffect. Example: special 1 with tile id 40 falls into 39..42 and gives X -16, Y -5.
        switch (special) {
            case 0:
            case 1:
            case 4:
            case 5:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -12;
                    playerCharacterAttackOffsetY = 0;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -16;
                    playerCharacterAttackOffsetY = -5;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -16;
                    playerCharacterAttackOffsetY = 0;
                } else if (attackerCreature.getTileId() >= 7 && attackerCreature.getTileId() <= 10) {
                    playerCharacterAttackOffsetX = 3;
                    playerCharacterAttackOffsetY = 3;
                } else if (attackerCreature.getTileId() >= 11 && attackerCreature.getTileId() <= 14) {
                    playerCharacterAttackOffsetX = 3;
                    playerCharacterAttackOffsetY = 3;
                } else if (attackerCreature.getTileId() >= 15 && attackerCreature.getTileId() <= 18) {
                    playerCharacterAttackOffsetX = 5;
                    playerCharacterAttackOffsetY = -6;
                } else if (attackerCreature.getTileId() >= 19 && attackerCreature.getTileId() <= 22) {
                    playerCharacterAttackOffsetX = 6;
                    playerCharacterAttackOffsetY = 6;
                } else if (attackerCreature.getTileId() >= 23 && attackerCreature.getTileId() <= 26) {
                    playerCharacterAttackOffsetX = 8;
                    playerCharacterAttackOffsetY = 8;
                } else if (attackerCreature.getTileId() >= 27 && attackerCreature.getTileId() <= 30) {
                    playerCharacterAttackOffsetX = 5;
                    playerCharacterAttackOffsetY = 5;
                }

                else if (attackerCreature.getTileId() >= 31 && attackerCreature.getTileId() <= 34) {
                    playerCharacterAttackOffsetX = 0;
                    playerCharacterAttackOffsetY = 0;
                }
                break;

            case 2:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -2;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -8;
                    playerCharacterAttackOffsetY = 7;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -10;
                    playerCharacterAttackOffsetY = 7;
                } else if (attackerCreature.getTileId() >= 7 && attackerCreature.getTileId() <= 10) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 11 && attackerCreature.getTileId() <= 14) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 10;
                } else if (attackerCreature.getTileId() >= 15 && attackerCreature.getTileId() <= 18) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 19 && attackerCreature.getTileId() <= 22) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 10;
                } else if (attackerCreature.getTileId() >= 23 && attackerCreature.getTileId() <= 26) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 27 && attackerCreature.getTileId() <= 34) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 8;
                }
                break;

            // Case 3 has entries only for tile ids 35 to 46. Any other tile id keeps zero offsets.
            // Tile id 10 with special 3, for example, places the sprite with only the bases of 40
            // and 42.
            case 3:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -7;
                    playerCharacterAttackOffsetY = 11;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -13;
                    playerCharacterAttackOffsetY = 8;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -13;
                    playerCharacterAttackOffsetY = 8;
                }
                break;
            // A special outside 0 to 5 keeps zero offsets. Special 6 still reaches the facing
            // switch below and is placed with the case 0 formula.
            default:
                break;
        }

        // 공격자의 Facing이 0이면..
        if (attackerCreature.getFacing() == 0) {
            // With facing 0 the sprite X is target X minus a base plus the offset. Y is target Y,
            // plus height3 shifted right by one, minus a base, plus the offset. Example for
            // special 0, tile id 40, a target at (100, 60) and height3 48: X = 100 - 30 - 16 = 54
            // and Y = 60 + 24 - 32 - 5 = 47. Specials 2 and 3 use bases 40 and 42 instead of 30
            // and 32.
            switch (special) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    // 타겟의 X위치값과 Y위치값을 얻와와서 설정된 값을 더한 다음 해당하는 좌표로 캐릭터를 설정한다.
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 30 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 32 + playerCharacterAttackOffsetY));

                    // The BattleView receives the full damage, the alive flag, special,
                    // differentTarget and the end flag, and sits between the CharacterSprite and
                    // the HeroPiece in queued.
                    queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));

                    // A HeroPiece is queued in every facing-0 branch except case 3 when isHero is
                    // true.
                    queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                    // The tile id is masked to its low 8 bits before the 35 to 58 test. Tile id
                    // 0x12A (298), for example, masks to 42 and passes here, while the unmasked
                    // offset tables above would not match it.
                    if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                        queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                    }
                    break;

                // Case 2 queues the same sequence as cases 0, 1, 4, 5 and 6, using bases 40 and 42
                // together with the offsets from the special 2 table.
                case 2:
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 40 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 42 + playerCharacterAttackOffsetY));
                    queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));
                    queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                    if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                        queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                    }
                    break;
                case 3:
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 40 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 42 + playerCharacterAttackOffsetY));
                    queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));

                    // In case 3 a strike with isHero true queues only the sprite and the
                    // BattleView. HeroPiece, and the FlashEffect that depends on the same test,
                    // are added only when isHero is false.
                    if (!isHero) {
                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                        if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                            queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                        }
                    }
                    break;
            }
        } else { // 공격자의 Facing이 1이면..
            // A facing other than 0 or 1 queues nothing beyond the optional ActionSetter and
            // TextBlock. A special outside 0 to 6 queues nothing in either facing branch.
            if (attackerCreature.getFacing() == 1) {
                // The facing-1 branches never queue a FlashEffect and never read the offsets
                // computed above.
                switch (special) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        // Here X is target X plus width3 plus 16, and Y is target Y plus half of
                        // height3 minus 4. Example: a target at (100, 60) with width3 32 and
                        // height3 48 gives X = 148 and Y = 80.
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));
                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        break;
                    case 2:
                        // Specials 2 and 3 use +26 and +6 instead of +16 and -4; the same example
                        // target gives (158, 90).
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 26, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));
                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        break;
                    case 3:
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 26, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, isHero, differentTarget, endFlag_battleOverFlag));

                        // The same isHero rule as facing-0 case 3 applies: a hero strike queues no
                        // HeroPiece.
                        if (!isHero) {
                            queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Same lookup, offset and facing logic as the first constructor, plus cmct2nd, the id of a
     * second target; zero means there is no second target.
     */
    public SkillEffectSet(Vector elements,
            Hashtable effectHashtable,
            Vector sprites,
            Vector drawables,
            Vector list,
            Camera camera,
            FrameCache frameCache,
            DamageTextManager damageTextManager,
            int attackerId,
            int targetId,
            byte isAlive,
            byte special,
            int damage,
            boolean isHero,
            boolean isEnemy,
            boolean isDefender,
            byte differentTarget,
            short endFlag_battleOverFlag,
            int cmct2nd) {
        // 생성자를 초기화한다.
        super(elements);

        // 공격자의 아이디를 이용해서 해시 테이블에서 해당하는 케릭터의 정보를 얻어온다.
        Creature attackerCreature = (Creature) effectHashtable.get(String.valueOf(attackerId));

        // 타겟의 아이디를 이용해서 해시 테이블에서 해당하는 케릭터의 정보를 얻어온다.
        Creature targetCreature = (Creature) effectHashtable.get(String.valueOf(targetId));

        // Stays null when cmct2nd is 0. It is read only by the BattleLayout calls, and those run
        // only when cmct2nd is nonzero.
        Creature secondCreature = null;

        // 첫 번째 타겟의 BattleView에 넘기는 플래그
        boolean primaryIsHero;

        // 공격자의 아이디와 타겟 아이디를 ids에 넣는다.
        ids.addElement(new Integer(attackerId));
        // ids gets the attacker, then the target, and a third entry only for a nonzero cmct2nd, so
        // it ends with two or three ids.
        ids.addElement(new Integer(targetId));
        // A nonzero cmct2nd looks up the second creature, appends its id and forces special to 4.
        // It also sets primaryIsHero false, so the first target's BattleView gets false while the
        // caller's isHero goes to the BattleLayout. Passing special 2 with cmct2nd 9, for example,
        // still uses the case 4 offsets and branch.
        if (cmct2nd != 0) {
            secondCreature = (Creature) effectHashtable.get(String.valueOf(cmct2nd));
            primaryIsHero = false;
            ids.addElement(new Integer(cmct2nd));
            special = 4;
        } else {
            // With no second target the caller's flag moves into primaryIsHero, which drives every
            // BattleView and the case 3 HeroPiece checks below.
            primaryIsHero = isHero;
            isHero = false;
        }

        if (isEnemy) {
            queued.addElement(new ActionSetter(queued, camera, (Sprite) attackerCreature));
        }

        // Unlike the first constructor, a TextLabel with the same literal and no creature is
        // queued before the TextBlock.
        if (isDefender) {
            queued.addElement(new TextLabel(queued, frameCache, "力斩", children, list));
            queued.addElement(new TextBlock(queued, frameCache, "力斩", children, list, attackerCreature));
        }

        int playerCharacterAttackOffsetX = 0;
        int playerCharacterAttackOffsetY = 0;

        // The offset tables match the first constructor. With a second target this switch always
        // takes the case 4 branch because special was forced to 4.
        switch (special) {
            case 0:
            case 1:
            case 4:
            case 5:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -12;
                    playerCharacterAttackOffsetY = 0;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -16;
                    playerCharacterAttackOffsetY = -5;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -16;
                    playerCharacterAttackOffsetY = 0;
                } else if (attackerCreature.getTileId() >= 7 && attackerCreature.getTileId() <= 10) {
                    playerCharacterAttackOffsetX = 3;
                    playerCharacterAttackOffsetY = 3;
                } else if (attackerCreature.getTileId() >= 11 && attackerCreature.getTileId() <= 14) {
                    playerCharacterAttackOffsetX = 3;
                    playerCharacterAttackOffsetY = 3;
                } else if (attackerCreature.getTileId() >= 15 && attackerCreature.getTileId() <= 18) {
                    playerCharacterAttackOffsetX = 5;
                    playerCharacterAttackOffsetY = -6;
                } else if (attackerCreature.getTileId() >= 19 && attackerCreature.getTileId() <= 22) {
                    playerCharacterAttackOffsetX = 6;
                    playerCharacterAttackOffsetY = 6;
                } else if (attackerCreature.getTileId() >= 23 && attackerCreature.getTileId() <= 26) {
                    playerCharacterAttackOffsetX = 8;
                    playerCharacterAttackOffsetY = 8;
                } else if (attackerCreature.getTileId() >= 27 && attackerCreature.getTileId() <= 30) {
                    playerCharacterAttackOffsetX = 5;
                    playerCharacterAttackOffsetY = 5;
                }

                else if (attackerCreature.getTileId() >= 31 && attackerCreature.getTileId() <= 34) {
                    playerCharacterAttackOffsetX = 0;
                    playerCharacterAttackOffsetY = 0;
                }
                break;

            case 2:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -2;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -8;
                    playerCharacterAttackOffsetY = 7;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -10;
                    playerCharacterAttackOffsetY = 7;
                } else if (attackerCreature.getTileId() >= 7 && attackerCreature.getTileId() <= 10) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 11 && attackerCreature.getTileId() <= 14) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 10;
                } else if (attackerCreature.getTileId() >= 15 && attackerCreature.getTileId() <= 18) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 19 && attackerCreature.getTileId() <= 22) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 10;
                } else if (attackerCreature.getTileId() >= 23 && attackerCreature.getTileId() <= 26) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 5;
                } else if (attackerCreature.getTileId() >= 27 && attackerCreature.getTileId() <= 34) {
                    playerCharacterAttackOffsetX = 10;
                    playerCharacterAttackOffsetY = 8;
                }
                break;

            case 3:

                // 人物攻击效果X值_Y值

                if (attackerCreature.getTileId() >= 35 && attackerCreature.getTileId() <= 38) {
                    playerCharacterAttackOffsetX = -7;
                    playerCharacterAttackOffsetY = 11;
                } else if (attackerCreature.getTileId() >= 39 && attackerCreature.getTileId() <= 42) {
                    playerCharacterAttackOffsetX = -13;
                    playerCharacterAttackOffsetY = 8;
                } else if (attackerCreature.getTileId() >= 43 && attackerCreature.getTileId() <= 46) {
                    playerCharacterAttackOffsetX = -13;
                    playerCharacterAttackOffsetY = 8;
                }
                break;
            default:
                break;
        }

        // 공격자의 Facing이 0이면..
        if (attackerCreature.getFacing() == 0) {
            switch (special) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    // 타겟의 X위치값과 Y위치값을 얻와와서 설정된 값을 더한 다음 해당하는 좌표로 캐릭터를 설정한다.
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 30 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 32 + playerCharacterAttackOffsetY));

                    // With a second target the first BattleView carries damage 0, and the full
                    // damage goes to a BattleLayout for secondCreature with special (byte) 2 and
                    // the caller's isHero. BattleView is queued first, then BattleLayout, both
                    // before HeroPiece.
                    if (cmct2nd != 0) {
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, 0, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                        queued.addElement(new BattleLayout(queued, sprites, drawables, list, children, attackerCreature, secondCreature, frameCache, damageTextManager, isAlive, (byte) 2, damage, isHero, differentTarget, null, endFlag_battleOverFlag, 0, -2));
                    } else {
                        // The single-target path matches the first constructor, except that the
                        // hero flag comes from primaryIsHero.
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                    }

                    queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                    if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                        queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                    }
                    break;

                // Reached only when cmct2nd is 0, because a nonzero cmct2nd forces special 4, so
                // no BattleLayout is queued here.
                case 2:
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 40 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 42 + playerCharacterAttackOffsetY));
                    queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                    queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                    if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                        queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                    }
                    break;
                case 3:
                    queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() - 40 + playerCharacterAttackOffsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 42 + playerCharacterAttackOffsetY));
                    queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));

                    // primaryIsHero always equals the caller's isHero here, since case 3 is
                    // reachable only without a second target.
                    if (!primaryIsHero) {
                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));

                        if ((attackerCreature.getTileId() & 0x000000ff) >= 35 && (attackerCreature.getTileId() & 0x000000ff) <= 58) {
                            queued.addElement(new FlashEffect(queued, drawables, children, attackerCreature, frameCache, 12));
                        }
                    }
                    break;
            }
        } else { // 공격자의 Facing이 1이면..
            // The facing-1 rules are the same as in the first constructor: offsets are ignored and
            // no FlashEffect is queued.
            if (attackerCreature.getFacing() == 1) {
                switch (special) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));

                        // Mirrors the facing-0 split: a zero-damage BattleView for the first
                        // target, then a BattleLayout carrying the damage for the second.
                        if (cmct2nd != 0) {
                            queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, 0, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                            queued.addElement(new BattleLayout(queued, sprites, drawables, list, children, attackerCreature, secondCreature, frameCache, damageTextManager, isAlive, (byte) 2, damage, isHero, differentTarget, null, endFlag_battleOverFlag, 0, -2));
                        } else {
                            queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                        }

                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        break;
                    // As with facing-0 cases 2 and 3, this case runs only when cmct2nd is 0.
                    case 2:
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 26, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));
                        queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        break;
                    case 3:
                        queued.addElement(new CharacterSprite(queued, drawables, children, attackerCreature, frameCache, 12, targetCreature.getX() + targetCreature.getWidth3() + 26, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                        queued.addElement(new BattleView(queued, sprites, drawables, list, children, attackerCreature, targetCreature, frameCache, damageTextManager, isAlive, special, damage, primaryIsHero, differentTarget, endFlag_battleOverFlag));

                        if (!primaryIsHero) {
                            queued.addElement(new HeroPiece(queued, drawables, children, attackerCreature, frameCache, 12));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the literal 8 instead of reading kind; both hold 8, so the two must be changed
     * together to stay equal.
     */
    @Override
    public int getType() {
        return 8;
    }

}
