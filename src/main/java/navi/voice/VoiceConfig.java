/*
 * Holds a voice-guidance speaker profile: synthesis settings, dictionary and jingle file names,
 * phrase groups keyed by phrase type, and display names for directions, traffic causes and units.
 * The constructor fills built-in default names. loadSpeaker then parses an XML file, picks the tts
 * element whose name attribute matches, and overwrites settings, names and phrase groups from its
 * children. Each phrase, far and near entry becomes a PhrasePoint, and the sound names these
 * entries reference are gathered, without duplicates, into preSounds and postSounds. Phrase lists
 * are sorted largest distance first before each group is stored at its type's ordinal.
 */
package navi.voice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_STRING;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//音声ガイド設定
public class VoiceConfig {
	/**
	 * Jingle timing and file come from the defaultJingle element; pre and post are read from its
	 * attributes of those names.
	 */
	int preJingle;//前ジングル
	String jingleFile;//ジングルファイル
	int postJingle;//後ジングル
	/**
	 * Dictionary file names are read from the lang, pros and voice elements under dic. Each user
	 * element appends to userDics, so repeated loads accumulate entries.
	 */
	String langDic;//lang_dic
	String prosDic;//pros_dic
	String voiceDic;//voice_dic
	ArrayList<String> userDics;//user_dic
	// ピッチ
	int pitch;
	// スピード
	int speed;
	//　ボイューム
	int volume;
	// 重さ
	int depth;
	//　アクセントの強さ
	int prosody;
	
	/**
	 * One slot per YNTYPE_PHRASE constant, indexed by ordinal. A slot stays null until a
	 * phraseType element of that type is loaded, and a later element of the same type replaces it.
	 */
	PhraseGroup groupsByType[];
	
	/**
	 * Spoken names indexed by enum ordinal, each array sized by the ordinal of its *_NUM constant.
	 * The constructor's defaults can be replaced from the XML.
	 */
	String directionNames[];
	String trafficNames[];
	String stringNames[];
	
	/**
	 * Distinct sound names referenced by any phrase, far or near entry, in order of first
	 * appearance; indexOf checks keep duplicates out.
	 */
	ArrayList<String> preSounds;
	ArrayList<String> postSounds;
	
	public VoiceConfig()
	{
		userDics = new ArrayList<String>();
		// Entries stay null until loadSpeaker stores a group.
		groupsByType = new PhraseGroup[YNTYPE_PHRASE.values().length];
		directionNames = new String[YNTYPE_DIRECTION.DIRECTION_NUM.ordinal()];
		trafficNames = new String[YNTYPE_TRAFFICINFO.TRAFFIC_NUM.ordinal()];
		stringNames = new String[YNTYPE_STRING.STRING_NUM.ordinal()];
		preSounds = new ArrayList<String>();
		postSounds = new ArrayList<String>();
		jingleFile = new String();
		// Default direction names. The switch has no case for DIRECTION_NUM, so iterating over all
		// values writes only real directions.
		for( YNTYPE_DIRECTION type : YNTYPE_DIRECTION.values() )
		{
			switch(type)
			{
			case DIRECTION_LEFT: //左方向
				directionNames[type.ordinal()] = "左方向";
				break;
			case DIRECTION_RIGHT: //右方向
				directionNames[type.ordinal()] = "右方向";
				break;
			case DIRECTION_ANGLE_LEFT: //斜め左方向
				directionNames[type.ordinal()] = "斜め左方向";
				break;
			case DIRECTION_ANGLE_RIGHT: //斜め右方向
				directionNames[type.ordinal()] = "斜め右方向";
				break;
			case DIRECTION_ANGLE_BACK_LEFT: //斜め後ろ左方向
				directionNames[type.ordinal()] = "斜め後ろ左方向";
				break;
			case DIRECTION_ANGLE_BACK_RIGHT: //斜め後ろ右方向
				directionNames[type.ordinal()] = "斜め後ろ右方向";
				break;
			case DIRECTION_STRAIGHT: //直進方向
				directionNames[type.ordinal()] = "直進方向";
				break;
			case DIRECTION_TURN: //Uターン
				directionNames[type.ordinal()] = "Uターン";
				break;
			case DIRECTION_UNKNOWN: //方向不明
				directionNames[type.ordinal()] = "方向不明";
				break;
			}
		}
		// Defaults for traffic restriction causes and controls, indexed by ordinal.
		for( YNTYPE_TRAFFICINFO type : YNTYPE_TRAFFICINFO.values() )
		{
			switch(type)
			{
			case TRAFFICINFO_REST_CAUSE_ACCIDENT: //事故
				trafficNames[type.ordinal()] = "事故";
				break;
			case TRAFFICINFO_REST_CAUSE_FIRE: //火災
				trafficNames[type.ordinal()] = "火災";
				break;
			case TRAFFICINFO_REST_CAUSE_TROUBLE_CAR: //故障車
				trafficNames[type.ordinal()] = "故障車";
				break;
			case TRAFFICINFO_REST_CAUSE_TROUBLE_OBSTACLE: //障害物
				trafficNames[type.ordinal()] = "障害物";
				break;
			case TRAFFICINFO_REST_CAUSE_TROUBLE_ROADOBSTACLE: //路上障害物
				trafficNames[type.ordinal()] = "路上障害物";
				break;
			case TRAFFICINFO_REST_CAUSE_CONSTRUCTION: //工事
				trafficNames[type.ordinal()] = "工事";
				break;
			case TRAFFICINFO_REST_CAUSE_WORK: //作業
				trafficNames[type.ordinal()] = "作業";
				break;
			case TRAFFICINFO_REST_CAUSE_VICS_EVENT: //行事
				trafficNames[type.ordinal()] = "行事";
				break;
			case TRAFFICINFO_REST_CAUSE_JTIS_EVENT: //行催事
				trafficNames[type.ordinal()] = "行催事";
				break;
			case TRAFFICINFO_REST_CAUSE_WEATHER: //気象
				trafficNames[type.ordinal()] = "気象";
				break;
			case TRAFFICINFO_REST_CAUSE_DISATER: //災害
				trafficNames[type.ordinal()] = "災害";
				break;
			case TRAFFICINFO_REST_CAUSE_WEATHERDISATER: //気象災害
				trafficNames[type.ordinal()] = "気象災害";
				break;
			case TRAFFICINFO_REST_CAUSE_DISATERWARNING: //災害警戒
				trafficNames[type.ordinal()] = "災害警戒";
				break;
			case TRAFFICINFO_REST_CONTROL_STOP: //通行止め
				trafficNames[type.ordinal()] = "通行止め";
				break;
			case TRAFFICINFO_REST_CONTROL_TURN: //右左折規制
				trafficNames[type.ordinal()] = "右左折規制";
				break;
			case TRAFFICINFO_REST_CONTROL_SPEED: //速度規制
				trafficNames[type.ordinal()] = "速度規制";
				break;
			case TRAFFICINFO_REST_CONTROL_LANE: //車線規制
				trafficNames[type.ordinal()] = "車線規制";
				break;
			case TRAFFICINFO_REST_CONTROL_ONESIDE: //片側規制
				trafficNames[type.ordinal()] = "片側規制";
				break;
			case TRAFFICINFO_REST_CONTROL_CHAIN: //チェーン規制
				trafficNames[type.ordinal()] = "チェーン規制";
				break;
			case TRAFFICINFO_REST_CONTROL_LAMP_ON: //オンランプ規制
				trafficNames[type.ordinal()] = "オンランプ規制";
				break;
			case TRAFFICINFO_REST_CONTROL_STOP_LARGE: //大型通行止
				trafficNames[type.ordinal()] = "大型通行止";
				break;
			case TRAFFICINFO_REST_CONTROL_PACECAR: //移動規制
				trafficNames[type.ordinal()] = "移動規制";
				break;
			case TRAFFICINFO_REST_CONTROL_LAMP_OFF: //オフランプ規制
				trafficNames[type.ordinal()] = "オフランプ規制";
				break;
			case TRAFFICINFO_UNKNOWN: //不明
				trafficNames[type.ordinal()] = "";
				break;
			}
		}
		// Defaults for unit words and the interchange and junction terms.
		for(YNTYPE_STRING type : YNTYPE_STRING.values())
		{
			switch(type)
			{
			case UNIT_METER: //メートル
				stringNames[type.ordinal()] = "メートル";
				break;
			case UNIT_KILOMETER: //キロメートル
				stringNames[type.ordinal()] = "キロメートル";
				break;
			case CONVERT_IC: //インターチェンジ
				stringNames[type.ordinal()] = "インターチェンジ";
				break;
			case CONVERT_JCT: //ジャンクション
				stringNames[type.ordinal()] = "ジャンクション";
				break;
			}
		}
	}
	
	/**
	 * Orders PhrasePoints by distance, descending: a larger distance sorts earlier. Example:
	 * distances 300, 1000, 700 sort to 1000, 700, 300. Equal distances return 0 and, because
	 * Collections.sort is stable, keep their document order.
	 */
	class DistanceComparator implements Comparator<PhrasePoint>
	{
		@Override
		public int compare(PhrasePoint a, PhrasePoint b) {
			if(a.distance < b.distance)
				return 1;
			else if(a.distance == b.distance)
				return 0;
			return -1;
		}
	}
	
	//音声ガイド設定をロード
	public int loadSpeaker(String filepath, String speakerName)
	{
		// Returns -1 when the file cannot be opened or parsed. It returns 0 both when the speaker
		// is found and loaded and when no tts element matches, so the result cannot tell those
		// apart. Exceptions after parsing are not caught: a missing required attribute or element
		// text throws NullPointerException, a non-numeric value NumberFormatException, and an
		// unknown phrase type IllegalArgumentException, leaving the fields partly updated.
		NodeList speakerList;
		try
		{
			DocumentBuilderFactory factory; 
			DocumentBuilder builder;
			Document xml;
			factory = DocumentBuilderFactory.newInstance();
			// 外部エンティティを読み込まない
			try
			{
				// Turns off external general entities, external parameter entities and external
				// DTD loading. An implementation that rejects a feature throws
				// ParserConfigurationException, which is ignored so the parse still runs. The
				// first rejected feature ends the block, so the features after it are not
				// attempted.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}catch(ParserConfigurationException ignored)
			{
				// 対応していない実装ではそのまま続ける
			}
			builder = factory.newDocumentBuilder();
			File file = new File(filepath);
			xml = builder.parse(file);
			// Every tts element in the document is a candidate speaker.
			speakerList = xml.getElementsByTagName("tts");
		}catch(Exception e)
		{
			return -1;
		}
		Node speaker = null;
		int speakersLen = speakerList.getLength();
		// Picks the first tts whose name attribute equals speakerName ignoring case. Every
		// candidate checked must carry a name attribute, or getNamedItem returns null and the loop
		// throws.
		for(int i = 0;i < speakersLen; i++)
		{
			Node tmpSpeaker = speakerList.item(i);
			NamedNodeMap attrs = tmpSpeaker.getAttributes();
			String name = attrs.getNamedItem("name").getNodeValue();
			if(!name.equalsIgnoreCase(speakerName))
				continue;
			speaker = tmpSpeaker;
			break;
		}
		// No matching speaker is reported as 0 and leaves every field unchanged.
		if(speaker == null)
		{
			return 0;
		}
		
		NamedNodeMap attrs;
		attrs = speaker.getAttributes();
		String str = attrs.getNamedItem("name").getNodeValue();
		
		// Each synthesis setting is read only when its attribute is present; otherwise the
		// previous value remains, which is 0 on a fresh object. Values must parse as decimal
		// integers.
		Node attrNode = attrs.getNamedItem("pitch");
		if(attrNode != null)
			pitch = Integer.parseInt(attrNode.getNodeValue());
		attrNode = attrs.getNamedItem("speed");
		if(attrNode != null)
			speed = Integer.parseInt(attrNode.getNodeValue());
		attrNode = attrs.getNamedItem("volume");
		if(attrNode != null)
			volume = Integer.parseInt(attrNode.getNodeValue());
		attrNode = attrs.getNamedItem("depth");
		if(attrNode != null)
			depth = Integer.parseInt(attrNode.getNodeValue());
		attrNode = attrs.getNamedItem("prosody");
		if(attrNode != null)
			prosody = Integer.parseInt(attrNode.getNodeValue());
		
		// Dispatches on each child of the chosen tts. Children with other names, including
		// whitespace text nodes, fall through every branch and are ignored.
		NodeList childs = speaker.getChildNodes();
		int childsLen = childs.getLength();
		for(int j = 0;j < childsLen; j++)
		{
			Node child = childs.item(j);
			if(child.getNodeName().equals("dic"))
			{
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				// Only lang, pros, voice and user are read, each from its first child node, which
				// holds its text. After a match, i is incremented once more to skip the following
				// sibling. Matched elements must therefore be separated by one non-element node
				// such as whitespace text, or the second of two adjacent ones is not read.
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					if(grandChild.getNodeName().equals("lang"))
						langDic = grandChild.getFirstChild().getNodeValue();
					else if(grandChild.getNodeName().equals("pros"))
						prosDic = grandChild.getFirstChild().getNodeValue();
					else if(grandChild.getNodeName().equals("voice"))
						voiceDic = grandChild.getFirstChild().getNodeValue();
					else if(grandChild.getNodeName().equals("user"))
						userDics.add(grandChild.getFirstChild().getNodeValue());
					else
						continue;
					// 次のノードを読み飛ばす
					i++;
				}
			}else if(child.getNodeName().equals("defaultJingle")){
				attrs = child.getAttributes();
				// pre and post are required: a missing one makes getNamedItem return null and the
				// call throw.
				preJingle = Integer.valueOf(attrs.getNamedItem("pre").getNodeValue());
				postJingle= Integer.valueOf(attrs.getNamedItem("post").getNodeValue());
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					// If there are several soundFile children, the last one wins.
					if(grandChild.getNodeName().equals("soundFile"))
					{
						jingleFile = grandChild.getFirstChild().getNodeValue();
						// 次のノードを読み飛ばす
						i++;
					}
				}
			}else if(child.getNodeName().equals("phraseType")) {
				// A fresh group is built for each phraseType element and replaces any earlier
				// group stored at the same ordinal.
				PhraseGroup phraseGroup = new PhraseGroup();
				attrs = child.getAttributes();
				attrNode = attrs.getNamedItem("type");
				String type = attrNode.getNodeValue();
				// The type attribute must exactly name a YNTYPE_PHRASE constant; valueOf is
				// case-sensitive and throws otherwise.
				phraseGroup.type = YNTYPE_PHRASE.valueOf(type);
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					// Child names dispatch to phrase, continuous, far and near. continuous only
					// sets the group's sound name and, unlike the others, does not skip the next
					// sibling.
					str = grandChild.getNodeName();
					if(str.equals("phrase"))
					{
						// Only phrase entries record the group's type and read preRange and
						// postRange. far and near entries keep PHRASE_NONE and leave their ranges
						// at 0.
						PhrasePoint point = new PhrasePoint();
						point.phraseType = phraseGroup.type;
						NamedNodeMap pntAttrs = grandChild.getAttributes();
						attrNode = pntAttrs.getNamedItem("dist");
						if(attrNode != null)
							point.distance = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("preRange");
						if(attrNode != null)
							point.preRange = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("postRange");
						if(attrNode != null)
							point.postRange = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("preSound");
						if(attrNode != null)
						{
							point.preSound = attrNode.getNodeValue();
							// preSounds and postSounds are shared across all groups, so a name
							// used by several entries is listed once, in order of first use.
							// Example: preSound values A, B, A yield [A, B].
							if(preSounds.indexOf(point.preSound) == -1)
								preSounds.add(point.preSound);
						}
						attrNode = pntAttrs.getNamedItem("postSound");
						if(attrNode != null)
						{
							point.postSound = attrNode.getNodeValue();
							if(postSounds.indexOf(point.postSound) == -1)
								postSounds.add(point.postSound);
						}
						
						attrNode = pntAttrs.getNamedItem("preSoundMargin");
						if(attrNode != null)
							point.preSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("postSoundMargin");
						if(attrNode != null)
							point.postSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						
						// The spoken text is the element's first child. An empty phrase element
						// has no child and throws here.
						point.text = grandChild.getFirstChild().getNodeValue();
						phraseGroup.phrases.add(point);
						// 次のノードを読み飛ばす
						i++;
					}else if(str.equals("continuous"))
						phraseGroup.continuousSound = grandChild.getFirstChild().getNodeValue();
					else if(str.equals("far"))
					{
						// far entries read dist, the sounds and the margins, but no min and no
						// ranges.
						PhrasePoint point = new PhrasePoint();
						NamedNodeMap pntAttrs = grandChild.getAttributes();
						attrNode = pntAttrs.getNamedItem("dist");
						if(attrNode != null)
							point.distance = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("preSound");
						if(attrNode != null)
						{
							point.preSound = attrNode.getNodeValue();
							if(preSounds.indexOf(point.preSound) == -1)
								preSounds.add(point.preSound);
						}
						attrNode = pntAttrs.getNamedItem("postSound");
						if(attrNode != null)
						{
							point.postSound = attrNode.getNodeValue();
							if(postSounds.indexOf(point.postSound) == -1)
								postSounds.add(point.postSound);
						}
						attrNode = pntAttrs.getNamedItem("preSoundMargin");
						if(attrNode != null)
							point.preSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("postSoundMargin");
						if(attrNode != null)
							point.postSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						
						point.text = grandChild.getFirstChild().getNodeValue();
						phraseGroup.farPhrases.add(point);
						// 次のノードを読み飛ばす
						i++;
					}else if(str.equals("near"))
					{
						// near entries also read min into minDistance.
						PhrasePoint point = new PhrasePoint();
						NamedNodeMap pntAttrs = grandChild.getAttributes();
						attrNode = pntAttrs.getNamedItem("dist");
						if(attrNode != null)
							point.distance = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("min");
						if(attrNode != null)
							point.minDistance = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("preSound");
						if(attrNode != null)
						{
							point.preSound = attrNode.getNodeValue();
							if(preSounds.indexOf(point.preSound) == -1)
								preSounds.add(point.preSound);
						}
						attrNode = pntAttrs.getNamedItem("postSound");
						if(attrNode != null)
						{
							point.postSound = attrNode.getNodeValue();
							if(postSounds.indexOf(point.postSound) == -1)
								postSounds.add(point.postSound);
						}
						attrNode = pntAttrs.getNamedItem("preSoundMargin");
						if(attrNode != null)
							point.preSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						attrNode = pntAttrs.getNamedItem("postSoundMargin");
						if(attrNode != null)
							point.postSoundMargin = Integer.parseInt(attrNode.getNodeValue());
						
						point.text = grandChild.getFirstChild().getNodeValue();
						phraseGroup.nearPhrases.add(point);
						// 次のノードを読み飛ばす
						i++;
					}
				}
				// Each list is sorted before the group is stored, so index 0 holds the largest
				// distance.
				Collections.sort(phraseGroup.phrases, new DistanceComparator());
				Collections.sort(phraseGroup.farPhrases, new DistanceComparator());
				Collections.sort(phraseGroup.nearPhrases, new DistanceComparator());
				// A second phraseType element with the same type overwrites this slot.
				groupsByType[phraseGroup.type.ordinal()] = phraseGroup;
			}else if(child.getNodeName().equals("direction"))
			{
				// Element names must exactly equal an enum constant's name, case included. A
				// matched element's text replaces the constructor default, and unmatched names are
				// ignored without skipping.
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					for( YNTYPE_DIRECTION type : YNTYPE_DIRECTION.values() )
					{
						if(grandChild.getNodeName().equals(type.toString()))
						{	
							directionNames[type.ordinal()] = grandChild.getFirstChild().getNodeValue();
							// 次のノードを読み飛ばす
							i++;
							break;
						}
					}
				}
			}else if(child.getNodeName().equals("trafficinfo"))
			{
				// Same matching as the direction block, applied to traffic names.
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					for( YNTYPE_TRAFFICINFO type : YNTYPE_TRAFFICINFO.values() )
					{
						if(grandChild.getNodeName().equals(type.toString()))
						{	
							trafficNames[type.ordinal()] = grandChild.getFirstChild().getNodeValue();
							// 次のノードを読み飛ばす
							i++;
							break;
						}
					}
				}
			}else if(child.getNodeName().equals("string"))
			{
				// Same matching again, applied to unit and term strings.
				NodeList grandChilds = child.getChildNodes();
				int grandChildsLen = grandChilds.getLength();
				for(int i = 0;i < grandChildsLen; i++)
				{
					Node grandChild = grandChilds.item(i);
					for( YNTYPE_STRING type : YNTYPE_STRING.values() )
					{
						if(grandChild.getNodeName().equals(type.toString()))
						{
							stringNames[type.ordinal()] = grandChild.getFirstChild().getNodeValue();
							// 次のノードを読み飛ばす
							i++;
							break;
						}
					}
				}
			}
		}
		// Reaching here means the speaker was found and its settings loaded.
		return 0;
	}
}
