<?xml version="1.0" encoding="UTF-8"?>
<java version="17.0.15" class="java.beans.XMLDecoder">
 <object class="java.util.HashMap">
  <void method="put">
   <string>metadata</string>
   <object class="app.quiz.model.BankMetaData">
    <void property="bankid">
     <string>sample-bank-1</string>
    </void>
    <void property="bankname">
     <string>Sample Question Bank</string>
    </void>
    <void property="bigimageid">
     <int>1</int>
    </void>
    <void property="chatserverurl">
     <string>http://localhost:8080/chat</string>
    </void>
    <void property="companyurl">
     <string>http://localhost:8080</string>
    </void>
    <void property="imageid">
     <int>1</int>
    </void>
    <void property="licenseurl">
     <string>http://localhost:8080/license</string>
    </void>
    <void property="licenseurlalt">
     <string>http://localhost:8080/license</string>
    </void>
    <void property="qidPrefix">
     <string>SMP</string>
    </void>
    <void property="serverurl">
     <string>http://localhost:8080/server</string>
    </void>
    <void property="studyrefs">
     <string>Chapter 1: Whole numbers, primes and square roots
Chapter 2: Polygons and their angles</string>
    </void>
    <void property="urls">
     <string>Question bank catalogue|http://localhost:8080/qbanks.html
http://localhost:8080/downloads/sample.ets</string>
    </void>
   </object>
  </void>
  <void method="put">
   <string>images</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <object class="app.quiz.model.ImageInfo">
      <void property="data">
       <array class="byte">
        <byte>-119</byte><byte>80</byte><byte>78</byte><byte>71</byte><byte>13</byte><byte>10</byte><byte>26</byte><byte>10</byte>
        <byte>0</byte><byte>0</byte><byte>0</byte><byte>13</byte><byte>73</byte><byte>72</byte><byte>68</byte><byte>82</byte>
        <byte>0</byte><byte>0</byte><byte>0</byte><byte>32</byte><byte>0</byte><byte>0</byte><byte>0</byte><byte>32</byte>
        <byte>8</byte><byte>2</byte><byte>0</byte><byte>0</byte><byte>0</byte><byte>-4</byte><byte>24</byte><byte>-19</byte>
        <byte>-93</byte><byte>0</byte><byte>0</byte><byte>0</byte><byte>45</byte><byte>73</byte><byte>68</byte><byte>65</byte>
        <byte>84</byte><byte>72</byte><byte>-57</byte><byte>99</byte><byte>-108</byte><byte>11</byte><byte>56</byte><byte>-63</byte>
        <byte>64</byte><byte>75</byte><byte>-64</byte><byte>68</byte><byte>83</byte><byte>-45</byte><byte>71</byte><byte>45</byte>
        <byte>24</byte><byte>-75</byte><byte>96</byte><byte>-44</byte><byte>-126</byte><byte>81</byte><byte>11</byte><byte>70</byte>
        <byte>45</byte><byte>24</byte><byte>-75</byte><byte>96</byte><byte>-44</byte><byte>-126</byte><byte>81</byte><byte>11</byte>
        <byte>70</byte><byte>45</byte><byte>24</byte><byte>-75</byte><byte>96</byte><byte>-44</byte><byte>2</byte><byte>42</byte>
        <byte>2</byte><byte>0</byte><byte>60</byte><byte>-70</byte><byte>1</byte><byte>118</byte><byte>16</byte><byte>29</byte>
        <byte>82</byte><byte>-23</byte><byte>0</byte><byte>0</byte><byte>0</byte><byte>0</byte><byte>73</byte><byte>69</byte>
        <byte>78</byte><byte>68</byte><byte>-82</byte><byte>66</byte><byte>96</byte><byte>-126</byte>
       </array>
      </void>
      <void property="id">
       <int>1</int>
      </void>
      <void property="name">
       <string>square.png</string>
      </void>
     </object>
    </void>
   </object>
  </void>
  <void method="put">
   <string>lastdaytest</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <string>SMP-8</string>
    </void>
    <void method="add">
     <string>9</string>
    </void>
   </object>
  </void>
  <void method="put">
   <string>questions</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>A prime number has exactly two divisors: 1 and itself. 2 and 7 are prime; 4 = 2 x 2 and 9 = 3 x 3 are not.</string>
      </void>
      <void property="problemstatement">
       <string>Which of the following numbers are prime?</string>
      </void>
      <void property="qid">
       <string>SMP-1</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiSelectPart" id="MultiSelectPart0">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="shortcomment">
            <string>2 is the only even prime.</string>
           </void>
           <void property="statement">
            <string>2</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>4 = 2 x 2</string>
           </void>
           <void property="statement">
            <string>4</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="shortcomment">
            <string>Divisible only by 1 and 7.</string>
           </void>
           <void property="statement">
            <string>7</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>9 = 3 x 3</string>
           </void>
           <void property="statement">
            <string>9</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>1</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>7 x 8 = 56.</string>
      </void>
      <void property="hint">
       <string>Think of 7 x 7 and add one more 7.</string>
      </void>
      <void property="problemstatement">
       <string>What is 7 x 8?</string>
      </void>
      <void property="qid">
       <string>SMP-2</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiChoicePart" id="MultiChoicePart0">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>54</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>56</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>58</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>64 = 8 x 8</string>
           </void>
           <void property="statement">
            <string>64</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>1</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>12 / 4 = 3.</string>
      </void>
      <void property="problemstatement">
       <string>Type the result of 12 / 4.</string>
      </void>
      <void property="qid">
       <string>SMP-3</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.SingleChoicePart" id="SingleChoicePart0">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>3</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>three</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>1</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>A triangle has 3 corners; squares and rectangles have 4.</string>
      </void>
      <void property="problemstatement">
       <string></string>
      </void>
      <void property="qid">
       <string>SMP-4</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.DragDropPart">
        <void property="panelInfo">
         <object class="app.dnd.model.QuestionSet" id="QuestionSet0">
          <void property="associations">
           <void method="put">
            <string>corners4</string>
            <array class="java.lang.String" length="2">
             <void index="0">
              <string>square</string>
             </void>
             <void index="1">
              <string>rectangle</string>
             </void>
            </array>
           </void>
           <void method="put">
            <string>corners3</string>
            <string>triangle</string>
           </void>
          </void>
          <void property="components">
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>20</int>
             </void>
             <void property="name">
              <string>intro</string>
             </void>
             <void property="text">
              <string>Drag each shape onto the number of its corners.</string>
             </void>
             <void property="type">
              <string>LABEL</string>
             </void>
             <void property="width">
              <int>400</int>
             </void>
             <void property="x">
              <int>10</int>
             </void>
             <void property="y">
              <int>10</int>
             </void>
            </object>
           </void>
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>25</int>
             </void>
             <void property="movable">
              <boolean>true</boolean>
             </void>
             <void property="name">
              <string>triangle</string>
             </void>
             <void property="text">
              <string>Triangle</string>
             </void>
             <void property="type">
              <string>MOVABLE</string>
             </void>
             <void property="width">
              <int>90</int>
             </void>
             <void property="x">
              <int>10</int>
             </void>
             <void property="y">
              <int>50</int>
             </void>
            </object>
           </void>
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>25</int>
             </void>
             <void property="movable">
              <boolean>true</boolean>
             </void>
             <void property="name">
              <string>square</string>
             </void>
             <void property="text">
              <string>Square</string>
             </void>
             <void property="type">
              <string>MOVABLE</string>
             </void>
             <void property="width">
              <int>90</int>
             </void>
             <void property="x">
              <int>110</int>
             </void>
             <void property="y">
              <int>50</int>
             </void>
            </object>
           </void>
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>25</int>
             </void>
             <void property="movable">
              <boolean>true</boolean>
             </void>
             <void property="name">
              <string>rectangle</string>
             </void>
             <void property="text">
              <string>Rectangle</string>
             </void>
             <void property="type">
              <string>MOVABLE</string>
             </void>
             <void property="width">
              <int>90</int>
             </void>
             <void property="x">
              <int>210</int>
             </void>
             <void property="y">
              <int>50</int>
             </void>
            </object>
           </void>
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>40</int>
             </void>
             <void property="name">
              <string>corners3</string>
             </void>
             <void property="target">
              <boolean>true</boolean>
             </void>
             <void property="text">
              <string>3 corners</string>
             </void>
             <void property="type">
              <string>TARGET</string>
             </void>
             <void property="width">
              <int>120</int>
             </void>
             <void property="x">
              <int>10</int>
             </void>
             <void property="y">
              <int>150</int>
             </void>
            </object>
           </void>
           <void method="add">
            <object class="app.dnd.model.DndItem">
             <void property="height">
              <int>40</int>
             </void>
             <void property="name">
              <string>corners4</string>
             </void>
             <void property="target">
              <boolean>true</boolean>
             </void>
             <void property="text">
              <string>4 corners</string>
             </void>
             <void property="type">
              <string>TARGET</string>
             </void>
             <void property="width">
              <int>120</int>
             </void>
             <void property="x">
              <int>200</int>
             </void>
             <void property="y">
              <int>150</int>
             </void>
            </object>
           </void>
          </void>
          <void property="height">
           <int>240</int>
          </void>
          <void property="width">
           <int>420</int>
          </void>
         </object>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>2</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="exhibit">
       <string>&lt;html&gt;&lt;body&gt;&lt;table border=&apos;1&apos;&gt;&lt;tr&gt;&lt;th&gt;Shape&lt;/th&gt;&lt;th&gt;Sides&lt;/th&gt;&lt;/tr&gt;&lt;tr&gt;&lt;td&gt;Triangle&lt;/td&gt;&lt;td&gt;3&lt;/td&gt;&lt;/tr&gt;&lt;tr&gt;&lt;td&gt;Pentagon&lt;/td&gt;&lt;td&gt;5&lt;/td&gt;&lt;/tr&gt;&lt;tr&gt;&lt;td&gt;Hexagon&lt;/td&gt;&lt;td&gt;6&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;&lt;/body&gt;&lt;/html&gt;</string>
      </void>
      <void property="exhibitHTML">
       <boolean>true</boolean>
      </void>
      <void property="exhibitSizeH">
       <int>200</int>
      </void>
      <void property="exhibitSizeW">
       <int>300</int>
      </void>
      <void property="explanation">
       <string>Squares and rectangles are quadrilaterals (four sides).</string>
      </void>
      <void property="imgs">
       <array class="int" length="1">
        <void index="0">
         <int>1</int>
        </void>
       </array>
      </void>
      <void property="problemstatement">
       <string>Which of these shapes have four sides? The picture shows one of them.</string>
      </void>
      <void property="qid">
       <string>SMP-5</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiSelectPart" id="MultiSelectPart1">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>Square</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>Three sides.</string>
           </void>
           <void property="statement">
            <string>Triangle</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>Rectangle</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>No straight sides.</string>
           </void>
           <void property="statement">
            <string>Circle</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>1</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>The angles of any triangle add up to 180 degrees.</string>
      </void>
      <void property="hint">
       <string>&lt;b&gt;Hint:&lt;/b&gt; a straight line is half a turn.</string>
      </void>
      <void property="hintHTML">
       <boolean>true</boolean>
      </void>
      <void property="problemstatement">
       <string>How many degrees do the three angles of a triangle add up to?</string>
      </void>
      <void property="qid">
       <string>SMP-6</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiChoicePart" id="MultiChoicePart1">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>90</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>180</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>270</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="shortcomment">
            <string>That is a quadrilateral.</string>
           </void>
           <void property="statement">
            <string>360</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>2</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>A six-sided polygon is a hexagon.</string>
      </void>
      <void property="problemstatement">
       <string>What is the name of a polygon with six sides?</string>
      </void>
      <void property="qid">
       <string>SMP-7</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.SingleChoicePart" id="SingleChoicePart1">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>hexagon</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>2</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="HTML">
       <boolean>true</boolean>
      </void>
      <void property="explHTML">
       <boolean>true</boolean>
      </void>
      <void property="explanation">
       <string>&lt;p&gt;9 x 9 = 81, so the square root of 81 is &lt;b&gt;9&lt;/b&gt;. A square with area 81 has sides of length 9.&lt;/p&gt;</string>
      </void>
      <void property="problemstatement">
       <string>Which number is the &lt;b&gt;square root&lt;/b&gt; of 81?</string>
      </void>
      <void property="qid">
       <string>SMP-8</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiChoicePart" id="MultiChoicePart2">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>7</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>8</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>9</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>10</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>2</int>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Question">
      <void property="explanation">
       <string>Even numbers are divisible by 2: 10 and 22.</string>
      </void>
      <void property="problemstatement">
       <string>Which of these numbers are even?</string>
      </void>
      <void property="qid">
       <string>SMP-9</string>
      </void>
      <void property="specificPart">
       <object class="app.quiz.model.MultiSelectPart" id="MultiSelectPart2">
        <void property="options">
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>10</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>15</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="correct">
            <boolean>true</boolean>
           </void>
           <void property="statement">
            <string>22</string>
           </void>
          </object>
         </void>
         <void method="add">
          <object class="app.quiz.model.Option">
           <void property="statement">
            <string>33</string>
           </void>
          </object>
         </void>
        </void>
       </object>
      </void>
      <void property="toughness">
       <int>1</int>
      </void>
     </object>
    </void>
   </object>
  </void>
  <void method="put">
   <string>toughness</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <object class="app.quiz.model.Toughness">
      <void property="id">
       <int>1</int>
      </void>
      <void property="name">
       <string>Easy</string>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Toughness">
      <void property="id">
       <int>2</int>
      </void>
      <void property="name">
       <string>Hard</string>
      </void>
     </object>
    </void>
   </object>
  </void>
  <void method="put">
   <string>testenvironments</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <object class="app.quiz.model.TestEnvironment" id="TestEnvironment0">
      <void property="criteria">
       <void method="add">
        <object class="app.quiz.model.TestCriteria">
         <void property="name">
          <string>Arithmetic Test</string>
         </void>
         <void property="qids">
          <array class="java.lang.String" length="5">
           <void index="0">
            <string>SMP-1</string>
           </void>
           <void index="1">
            <string>SMP-2</string>
           </void>
           <void index="2">
            <string>SMP-3</string>
           </void>
           <void index="3">
            <string>SMP-8</string>
           </void>
           <void index="4">
            <string>SMP-9</string>
           </void>
          </array>
         </void>
        </object>
       </void>
       <void method="add">
        <object class="app.quiz.model.TestCriteria">
         <void property="name">
          <string>Geometry Test</string>
         </void>
         <void property="qids">
          <array class="java.lang.String" length="5">
           <void index="0">
            <string>SMP-4</string>
           </void>
           <void index="1">
            <string>SMP-5</string>
           </void>
           <void index="2">
            <string>SMP-6</string>
           </void>
           <void index="3">
            <string>SMP-7</string>
           </void>
           <void index="4">
            <string>SMP-8</string>
           </void>
          </array>
         </void>
        </object>
       </void>
      </void>
      <void property="enforceduration">
       <boolean>true</boolean>
      </void>
      <void property="name">
       <string>Standard Test</string>
      </void>
      <void property="passpercent">
       <int>60</int>
      </void>
      <void property="secsperq">
       <int>90</int>
      </void>
      <void property="shownoc">
       <boolean>true</boolean>
      </void>
     </object>
    </void>
   </object>
  </void>
  <void method="put">
   <string>sections</string>
   <object class="java.util.ArrayList">
    <void method="add">
     <object class="app.quiz.model.Section">
      <void property="name">
       <string>Arithmetic</string>
      </void>
      <void property="qids">
       <array class="java.lang.String" length="5">
        <void index="0">
         <string>SMP-1</string>
        </void>
        <void index="1">
         <string>SMP-2</string>
        </void>
        <void index="2">
         <string>SMP-3</string>
        </void>
        <void index="3">
         <string>SMP-8</string>
        </void>
        <void index="4">
         <string>SMP-9</string>
        </void>
       </array>
      </void>
     </object>
    </void>
    <void method="add">
     <object class="app.quiz.model.Section">
      <void property="name">
       <string>Geometry</string>
      </void>
      <void property="qids">
       <array class="java.lang.String" length="5">
        <void index="0">
         <string>SMP-4</string>
        </void>
        <void index="1">
         <string>SMP-5</string>
        </void>
        <void index="2">
         <string>SMP-6</string>
        </void>
        <void index="3">
         <string>SMP-7</string>
        </void>
        <void index="4">
         <string>SMP-8</string>
        </void>
       </array>
      </void>
     </object>
    </void>
   </object>
  </void>
 </object>
</java>
